/*
 * Backs an expandable list with two parallel lists. titles gives each group's row and id, and
 * contents at the same index gives that group's single child. Both lists must have the same length
 * and order, because the child methods index contents by group position. Views are recycled
 * through convertView, so every shown field is set on each bind.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.bravitra.agplove53.y2014.sejongbus.R;

import java.util.ArrayList;

import app.info.NoticeInfo;

/** The notices: a title row each (unread ones in bold), opening to the text, link and date. */
public class NoticeAdapter extends BaseExpandableListAdapter {
    private final Context context;
    private final ArrayList<NoticeInfo> titles;
    private final ArrayList<NoticeInfo> contents;

    public NoticeAdapter(Context context, ArrayList<NoticeInfo> titles, ArrayList<NoticeInfo> contents) {
        this.context = context;
        this.titles = titles;
        this.contents = contents;
    }

    @Override
    public int getGroupCount() {
        return titles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return titles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return contents.get(groupPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // With hasStableIds true, each notice's id must be unique and must stay with that notice
        // when the list changes.
        return titles.get(groupPosition).noticeId;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Always 0, because each group has exactly one child.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.adapter_notice_title, parent, false);
        NoticeInfo notice = titles.get(groupPosition);
        TextView title = view.findViewById(R.id.tvTitle);
        title.setText(notice.noticeTitle);
        // readYn "N" gives bold, and any other value, null included, gives normal. Both cases are
        // set so a recycled view doesn't keep a bold title.
        title.setTypeface(null, "N".equals(notice.readYn) ? android.graphics.Typeface.BOLD : android.graphics.Typeface.NORMAL);
        ((TextView) view.findViewById(R.id.tvDate)).setText(notice.regSelectDate + " " + notice.regSelectTime);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.adapter_notice_content, parent, false);
        NoticeInfo notice = contents.get(groupPosition);
        ((TextView) view.findViewById(R.id.tvContent)).setText(notice.content);
        ((TextView) view.findViewById(R.id.tvUrl)).setText(TextUtils.isEmpty(notice.url) ? "" : notice.url);
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children can't be selected, so tapping the content row triggers no child click.
        return false;
    }
}
