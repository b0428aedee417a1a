package com.bravitra.agplove53.y2014.sejongbus;

import androidx.core.content.ContextCompat;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import app.permission.PermissionListener;
import app.permission.TedPermission;
import util.LocaleContextWrapper;
import util.RouteUtils;

/**
 * The permission guide screen. Its title bar, OK button and back key behave differently for
 * CALL_TYPE "INIT" and "MAIN". For any other value, OK and back do nothing.
 */
public class PermissionNotice extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {


    /**
     * 호출 타입
     */
    public String callType = "";


    /**
     * 액션바 타이틀 레이아웃 영역(Relative)
     */
    public RelativeLayout titleLayout;

    /**
     * 액션바 타이틀 Relative 레이아웃 텍스트 라벨 객체 참조변수
     */
    public TextView titleView;


    /**
     * 뒤로가기 눌렀을때 안내메세지 출력 Toast
     */
    public static Toast exitToast;

    /**
     * 백버튼을 누른 시간 체크
     */
    public long lastBackPressTime = 0;


    /**
     * 버튼 클릭 처리
     */
    @Override
    public void onClick(View view)
	{
        String id = view.getResources().getResourceName(view.getId());
        switch( view.getId() ) {


            // 이전 버튼 클릭
            case R.id.btnBefore:

                // 메인 액티비티로 전환 -> 이전 액티비티 스택 정리를 위해서 Intent Flag 설정
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                // 애니메이션
                overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);

                break;

            // 확인 버튼
            case R.id.btnOK:
                // 초기 호출이면...
                if( "INIT".equals(callType) ) {
                    // "INIT" continues to InitActivity and closes this screen. "MAIN" only closes
                    // it, returning to the caller.
                    startActivity(new Intent(this, InitActivity.class));
                    // 현재 액티비티 종료
                    finish();

                    // 애니메이션
                    overridePendingTransition(R.anim.f_1_fade_in, R.anim.f_2_fade_out);
                }
                // 메인 엑티비티에서 호출한거면...
                else if( "MAIN".equals(callType) ) {
                    finish();

                    // 애니메이션
                    overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
                }

                break;

            case R.id.btn6:

                // 저장소 권한이 이미 부여되어 있으면 건너뛰기
                if( (ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission( this, Manifest.permission.READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED) ) {
                    // Requesting is skipped only when both permissions are granted. If either is
                    // missing, both are requested together.
                    break;
                }

                // 권한 요청
                requestPermission( Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, this.getString(R.string.text_storage), this.getString(R.string.per_content_storage), R.string.msg_permission_allow, R.string.text_permission_notice_deny, 1);

                break;

            case R.id.btn7:

                // 위치 권한이 이미 부여되어 있으면 건너뛰기
                if( (ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED) ) {
                    break;
                }

                // 권한 요청
                requestPermission( Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, this.getString(R.string.text_permission_use), this.getString(R.string.text_permission_info), R.string.msg_permission_allow, R.string.msg_location_services, 1);

                break;

            case R.id.btn8:

                RouteUtils.openLocationSettings(this);

                break;


        }
    }



    /**
     * 물리적으로 백버튼 눌렀을때 콜백
     */
    @Override
    public void onBackPressed() {

        // 초기 호출이면...
        if( "INIT".equals(callType) ) {

            // 2초 안에 두번 터치시 초기 화면으로 이동
            long gapTime = System.currentTimeMillis() - lastBackPressTime;

            // The first press, or any press more than 2000 ms after the last one, only records the
            // time and shows the toast. lastBackPressTime starts at 0, so the first press always
            // lands here. Example: presses 1500 ms apart leave the screen; presses 2500 ms apart
            // show the toast again.
            if( gapTime > 2000) {

                lastBackPressTime = System.currentTimeMillis();

                String toastText = this.getString(R.string.msg_initToastBack);

                // exitToast is static and shared by all instances. onCreate replaces it, and it is
                // reused here so repeated presses update one toast.
                if( exitToast == null ) {
                    exitToast = Toast.makeText(this,  toastText, Toast.LENGTH_SHORT);
                }
                else {
                    exitToast.setText(toastText);
                }

                exitToast.show();

                return;
            }

            if (System.currentTimeMillis() <= lastBackPressTime + 2000) {

                // This hides the "press again" toast before moving on.
                exitToast.cancel();

                // 초기 액티비티로 전환
                startActivity(new Intent(this, InitActivity.class));

                // 현재 액티비티 종료
                finish();

                // 애니메이션
                overridePendingTransition(com.bravitra.agplove53.y2014.sejongbus.R.anim.f_1_fade_in, R.anim.f_2_fade_out);
            }
        }
        // 메인 엑티비티에서 호출한거면...
        else if( "MAIN".equals(callType) ) {

            // 이전
            super.onBackPressed();

            // 애니메이션 효과 부여(뒤로가기)
            overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);
        }

    }




    /**
     * 액티비티 생성 콜백 함수
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // 사용자가 선택한 테마 적용(이 함수는 반드시 super.onCreate() 이전에 수행되어야함)
        RouteUtils.applyTheme(this);

        super.onCreate(savedInstanceState);

        // 레이아웃 화면 표시
        setContentView(R.layout.activity_permission_notice);



        // Toast 객체 생성
        exitToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);

        // Custom Action bar Title 매핑
        titleLayout = (RelativeLayout)findViewById(R.id.RLTitle);
        titleView = (TextView)findViewById(R.id.actvTitle);

        // 앱 전체 테마 읽어오기
        String curTheme = getSharedPreferences("app_pref", MODE_PRIVATE).getString("S_APP_THEME", "white");

        // 사용자가 선택한 테마가 화이트 테마가 아닐경우에만 타이틀 배경, 문자 색상을 변경하고, 화이트 테마면 그대로 둔다.
        if( !"white".equals(curTheme) ) {
            titleLayout.setBackgroundColor(RouteUtils.getThemeColor(this, R.attr.colorPrimary));
            titleView.setTextColor( ContextCompat.getColor(this, R.color.white) );
        }


        Intent i = getIntent();
        if( i.hasExtra("CALL_TYPE") ) {

            Bundle extras = getIntent().getExtras();
            // The "MAIN" default applies only when CALL_TYPE exists but holds null. With no
            // CALL_TYPE extra at all, callType stays "".
            callType = extras.getString("CALL_TYPE", "MAIN");
        }


        // 초기 호출이면...
        if( "INIT".equals(callType) ) {
            findViewById(R.id.RLTitle).setVisibility(View.GONE);
        }
        // 메인 엑티비티에서 호출한거면...
        else if( "MAIN".equals(callType) ) {
            findViewById(R.id.RLTitle).setVisibility(View.VISIBLE);
        }




        // 권한 안내 항목 표시 설정
        findViewById(R.id.RL01).setVisibility(View.VISIBLE);
        findViewById(R.id.RL2).setVisibility(View.VISIBLE);
        findViewById(R.id.RL3).setVisibility(View.VISIBLE);
        findViewById(R.id.RL4).setVisibility(View.VISIBLE);
        findViewById(R.id.RL5).setVisibility(View.VISIBLE);
        findViewById(R.id.RL6).setVisibility(View.GONE);
        findViewById(R.id.RL7).setVisibility(View.VISIBLE);


        // 이전화면 이미지버튼 매핑
        androidx.appcompat.widget.AppCompatImageButton beforeTimeIb = (androidx.appcompat.widget.AppCompatImageButton) findViewById(R.id.btnBefore);

        // 이전버튼 클릭시 이전 화면 리턴되도록 리스너 부착
        beforeTimeIb.setOnClickListener(this);




        // 확인 버튼 리스너 부착
        androidx.appcompat.widget.AppCompatButton btnOk = (androidx.appcompat.widget.AppCompatButton) findViewById(R.id.btnOK);
        btnOk.setOnClickListener(this);



        // 권한 6 버튼
        androidx.appcompat.widget.AppCompatButton btn6 = (androidx.appcompat.widget.AppCompatButton) findViewById(R.id.btn6);
        btn6.setOnClickListener(this);



        // 권한 7 버튼
        androidx.appcompat.widget.AppCompatButton btn7 = (androidx.appcompat.widget.AppCompatButton) findViewById(R.id.btn7);
        btn7.setOnClickListener(this);



        // 권한 8 버튼
        androidx.appcompat.widget.AppCompatButton btn8 = (androidx.appcompat.widget.AppCompatButton) findViewById(R.id.btn8);
        btn8.setOnClickListener(this);

    }



    /**
     * 사용자 설정 언어를 적용한 Context 로 교체
     */
    @Override
    public void attachBaseContext(Context base) {

        // 사용자 설정 언어 아이디 가져와서 적용
        String _lang = RouteUtils.getLanguage(base);
        base = LocaleContextWrapper.wrap(base, _lang);
        super.attachBaseContext(base);
    }



    @Override
    public void onDestroy() {

        super.onDestroy();
    }

    @Override
    public void onPause() {

        super.onPause();
    }

    @Override
    public void onResume() {
        // Button visibility is recomputed on every resume, so returning from the permission dialog
        // or location settings updates it.
        super.onResume();


        // 안드로이드 6.0버전 이상인 경우에만
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {

            // 저장소 접근 권한 체크
            if( (ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission( this, Manifest.permission.READ_EXTERNAL_STORAGE ) == PackageManager.PERMISSION_GRANTED) ) {
                // 권한이 부여된 상태
                findViewById(R.id.btn6).setVisibility(View.GONE);
            }
            // 부여된 상태가 아니면...권한 부여하는 버튼 출력
            else {
                findViewById(R.id.btn6).setVisibility(View.VISIBLE);

            }


            // 위치권한 체크
            if( (ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_FINE_LOCATION ) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission( this, Manifest.permission.ACCESS_COARSE_LOCATION ) == PackageManager.PERMISSION_GRANTED) ) {

                // 권한이 부여된 상태
                findViewById(R.id.btn7).setVisibility(View.GONE);
            }
            // 부여된 상태가 아니면...권한 부여하는 버튼 출력
            else {
                findViewById(R.id.btn7).setVisibility(View.VISIBLE);

            }

            findViewById(R.id.RL8).setVisibility(View.VISIBLE);

            // 위치 설정이 필요한 경우에만 설정 버튼 출력
            if( RouteUtils.needsLocationSettings(this) ) {
                findViewById(R.id.btn8).setVisibility(View.VISIBLE);
            }
            else {
                findViewById(R.id.btn8).setVisibility(View.GONE);
            }



        }
        // 안드로이드 6.0버전 이전 버전인 경우
        else {

            // 저장소 접근 권한(필수)
            TextView storageTV = (TextView) findViewById(R.id.tv6);
            String textStorage = this.getString(R.string.text_storage);
            // This only changes text containing exactly "선택". A translated string without that
            // word is left unchanged.
            textStorage = textStorage.replace("선택", "필수");
            storageTV.setText(textStorage);
            storageTV.setTextColor( ContextCompat.getColor(this, R.color.blue) );

            findViewById(R.id.tv666).setVisibility(View.GONE);
            findViewById(R.id.btn6).setVisibility(View.GONE);


            // 위치 권한(필수)
            TextView locationTV = (TextView) findViewById(R.id.tv7);
            String textLocation = this.getString(R.string.text_location);
            textLocation = textLocation.replace("선택", "필수");
            locationTV.setText(textLocation);
            locationTV.setTextColor( ContextCompat.getColor(this, R.color.blue) );

            findViewById(R.id.tv777).setVisibility(View.GONE);
            findViewById(R.id.btn7).setVisibility(View.GONE);

            // RL8 holds the location settings row, which is only offered on API 23 and above.
            findViewById(R.id.RL8).setVisibility(View.GONE);
		}

    }



    /**
     * 권한 요청 다이얼로그 표시
     * @param permissionCode 요청할 첫번째 권한
     * @param permissionCode2 요청할 두번째 권한
     * @param remark1 권한 설정시 권한이 왜 필요한지 말해주는 제목
     * @param remark2 권한 설정시 권한이 왜 필요한지 말해주는 내용
     * @param resultMsgId 허용시 표시할 메세지
     * @param deniedMsgId 거부시 표시할 메세지
     * @param type 메세지 표시 타입
     */
    private void requestPermission(String permissionCode, String permissionCode2, String remark1, String remark2, int resultMsgId, int deniedMsgId, int type) {

        TedPermission.PermissionRequestBuilder permissionRequestBuilder = TedPermission.newBuilder(this);

        // 권한이 왜 필요한지 알려주는 안내글
        String format = this.getString(R.string.text_permission);

        // The text_permission format takes remark1 then remark2, in that order.
        String snapshot = String.format(format, remark1, remark2);

        // The deny text below is always the same fixed pair of strings joined by a blank line.
        // deniedMsgId is used only in the denied callback.
        permissionRequestBuilder.rationaleMessage = snapshot;

        // 거부했을때의 안내글
        permissionRequestBuilder.denyMessage = this.getString(R.string.text_permission_notice_deny) + "\n\n" + this.getString(R.string.text_permission_notice_bottom);

        // 요청할 권한 등록
        permissionRequestBuilder.permissions = new String[]{permissionCode, permissionCode2};

        // 권한 요청 결과 리스너
        permissionRequestBuilder.listener = new PermissionListener() {

            // resultMsgId, deniedMsgId and type are captured from the parameters, so each request
            // shows its own messages.
            @Override
            public void onPermissionGranted() {

                // 허용 메세지 표시
                RouteUtils.showMessage(PermissionNotice.this, PermissionNotice.this.getString(resultMsgId), false, type);
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {

                // 거부 메세지 표시
                RouteUtils.showMessage(PermissionNotice.this, PermissionNotice.this.getString(deniedMsgId), false, type);
            }
        };

        // 권한 요청 창 띄우기
        permissionRequestBuilder.request();

    }

}
