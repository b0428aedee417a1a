#!/usr/bin/perl -i -p
# In-place rewrite of AAR resource XML so that aapt (v1) accepts it.
# Env MACROS: file of "name<TAB>value" lines collected from all <macro> definitions.
BEGIN {
  open my $f, "<", $ENV{MACROS} or die "MACROS: $!";
  while (<$f>) { chomp; my ($k, $v) = split /\t/, $_, 2; $m{$k} = $v }
  close $f;
  for (1..5) { for my $k (keys %m) { $m{$k} =~ s{\@macro/([A-Za-z0-9_.]+)}{exists $m{$1} ? $m{$1} : "\@macro/$1"}ge } }
}
s{<macro name="[^"]+">[^<]*</macro>}{}g;                                    # aapt2-only <macro> definitions
s{\@macro/([A-Za-z0-9_.]+)}{exists $m{$1} ? $m{$1} : die "unknown macro $1 in $ARGV\n"}ge;
s{<id name="([^"]+)"\s*/>}{<item type="id" name="$1"/>}g;                   # <id name=x/> -> <item type="id">
s{(<attr\b[^>]*?name="android:[^"]*"[^>]*?)\s+format="[^"]*"}{$1}g;         # no format on android: attrs
s{<attr\s+format="[^"]*"\s+(name="android:)}{<attr $1}g;
s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item name="$1" type="dimen">$2</item>}g; # fraction dimens
s{<attr name="android:lStar"\s*/>}{}g;  # API 31 attr, unknown to API 29 framework-res; R field re-added as alias
