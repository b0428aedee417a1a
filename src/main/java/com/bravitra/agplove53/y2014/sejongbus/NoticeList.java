package com.bravitra.agplove53.y2014.sejongbus;

import androidx.core.content.ContextCompat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Insets;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowMetrics;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

import app.adapter.NoticeAdapter;
import app.ads.AppFlags;
import app.ads.NoticeListAdListener;
import app.ads.NoticeListAdsInitListener;
import app.db.BookMarkDb;
import app.info.NoticeInfo;
import util.LocaleContextWrapper;
import util.RouteUtils;

/**
 * 공지사항 보는 화면
 */
public class NoticeList extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {

    /**
     * 데이터 읽기위해서 백그라운드 작업 처리용(비동기 처리)
     */
    public LoadNoticesTask loadTask;

    /**
     * 액션바 타이틀 레이아웃 영역(Relative)
     */
    public RelativeLayout titleLayout;

    /**
     * 액션바 타이틀 Relative 레이아웃 텍스트 라벨 객체 참조변수
     */
    public TextView titleView;

    /**
     * 리스트들에게 동적으로 내용을 전달하는 어댑터 객체 참조 변수(adapter)
     */
    public NoticeAdapter adapter;

    /**
     * ExpandableListView 참조 변수
     */
    public ExpandableListView noticeListView;

    /**
     * 프로그래스 바 참조객체
     */
    public ProgressBar progressBar;

    /**
     * 데이터의 갯수가 없을때 출력할 텍스트 참조용(View)
     */
    public TextView messageView;


    /**
     * 광고 View 공간 참조용(구글 AdMob 제공하는 View 객체)
     */
    public AdView adView;


    /**
     * 버튼 클릭 이벤트용(OnClickListener)
     */
    @Override
    public void onClick(View view) {
        String id = view.getResources().getResourceName(view.getId());
        switch( view.getId() ) {


            // 이전 버튼 클릭
            case R.id.btnBefore:



                // 메인 액티비티로 전환 -> 이전 액티비티 스택 정리를 위해서 Intent Flag 설정
                Intent intent = new Intent(this, MainActivity.class);
                // The flags are separate bits, so + acts like |. Together they reuse an existing
                // MainActivity and clear the activities above it, instead of stacking a new copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP + Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);

                // 애니메이션
                overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);


                break;


            case R.id.btnShortCut:break;

        }
    }



    /**
     * 물리적으로 백버튼 눌렀을때 콜백
     */
    @Override
    public void onBackPressed() {

        // 이전
        super.onBackPressed();

        // 애니메이션 효과 부여(뒤로가기)
        overridePendingTransition(R.anim.b_1_front_in, R.anim.b_2_right_out);

    }




    /**
     * 액티비티 생성 콜백 함수
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // 사용자가 선택한 테마 적용(이 함수는 반드시 super.onCreate() 이전에 수행되어야함)
        RouteUtils.applyTheme(this);

        super.onCreate(savedInstanceState);

        // 공지사항 메인 레이아웃 화면 표시
        setContentView(R.layout.activity_notice_list);

        Toast t = Toast.makeText(this, "", Toast.LENGTH_SHORT);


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

        // 화면 가로 크기(pixel) 구하기
        int realWidth = -1;

        try {
            // API 30+ uses window bounds minus system bar insets, ignoring visibility, so hidden
            // bars still count. Example: 1080 px bounds with a 126 px right nav bar gives 954.
            // Older versions use the display's widthPixels. Any exception falls back to 720.
            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            {
                WindowMetrics windowMetrics = getWindowManager().getCurrentWindowMetrics();
                Insets insets = windowMetrics.getWindowInsets().getInsetsIgnoringVisibility(WindowInsets.Type.systemBars());
                realWidth = windowMetrics.getBounds().width() - insets.left - insets.right;

            }
            else {
                DisplayMetrics metrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                realWidth = metrics.widthPixels;
            }
        } catch (Exception ignored) {
            ignored.printStackTrace();
            realWidth = 720;
        }
        int _offsetAttr = realWidth;


        noticeListView = (ExpandableListView) findViewById(R.id.list);
        {
            // 그룹 펼침 표시(Indicator)를 화면 오른쪽 끝에서 50dp ~ 10dp 영역에 그리기(_offsetAttr 는 pixel 값)
            noticeListView.setIndicatorBounds(_offsetAttr - RouteUtils.dpToPx(this, 50), _offsetAttr - RouteUtils.dpToPx(this, 10));
        }

        // 빈 목록으로 어댑터 생성
        ArrayList<NoticeInfo> _list = new ArrayList<>();
        ArrayList<NoticeInfo> _list2 = new ArrayList<>();
        // The list starts with an empty adapter so it has one before loading. onPostExecute
        // replaces it with a new adapter rather than filling this one.
        adapter = new NoticeAdapter(this, _list, _list2);

        messageView = (TextView)findViewById(R.id.tvMessage);

        // 리스트의 데이터가 존재하지 않을 경우에 메세지 TextView 표시
        noticeListView.setEmptyView(messageView);
        // The empty view is set before the adapter, so messageView shows whenever the list has no
        // rows, including while loading.
        noticeListView.setAdapter(adapter);


        // 공지사항을 읽어올때 표시할 프로그래스 Bar
        progressBar = (ProgressBar) findViewById(R.id.pbLoading);


        // 이전화면 이미지버튼 매핑
        androidx.appcompat.widget.AppCompatImageButton beforeTimeIb = (androidx.appcompat.widget.AppCompatImageButton) findViewById(R.id.btnBefore);
        // 이전버튼 클릭시 이전 화면 리턴되도록 리스너 부착
        beforeTimeIb.setOnClickListener(this);



        // 바로가기 이미지버튼 매핑
        androidx.appcompat.widget.AppCompatImageButton shortCutIb = (androidx.appcompat.widget.AppCompatImageButton) findViewById(R.id.btnShortCut);
        // 바로가기 버튼 리스너 부착
        shortCutIb.setOnClickListener(this);

        // 데이터베이스에서 읽어오는 작업 수행중인 Task 객체가 존재할때..
        if( loadTask != null ) {
            loadTask.cancel(true);
            loadTask = null;
        }
        // 새로운 Task 생성해서 실행
        loadTask = new LoadNoticesTask();
        // The empty String array matches the String[] cast in doInBackground.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);



        // 광고 SDK 초기화가 필요할때 한번만 수행
        if(AppFlags.adInitPending)
        {
            // AppFlags.adInitPending is static. The init call runs once per process across every
            // screen that checks the flag, not once per activity.
            MobileAds.initialize(this, new NoticeListAdsInitListener(this));

            // 초기화 이후에는 다시 수행하지 않도록 플래그 변경
            AppFlags.adInitPending = false;
        }



        // 레이아웃의 AdView 참조
        adView = (AdView) findViewById(R.id.ads);

        // AdView 에 리스너 설정
        adView.setAdListener(new NoticeListAdListener(this));

        // 광고 요청 생성
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
        AdRequest adRequest = adRequestBuilder.build();

        // Start loading the ad in the background.
        adView.loadAd(adRequest);

    }



    /**
     * 백그라운드에서 따로 DB 에서 정보를 빼오는 Task
     */
    public class LoadNoticesTask extends AsyncTask {

        /**
         * 백그라운드 스레드에서 돌아가는 메인 함수
         * @param parameters
         */
        @Override
        public Object doInBackground(Object[] parameters) {

            String[] phase = (String[])parameters;

            // 레이아웃내의 프로그래스 Bar 보이기
            publishProgress( new String[]{"1"} );

            // 데이터베이스 핸들러 객체 참조변수
            BookMarkDb db = BookMarkDb.getInstance(NoticeList.this);

            // 공지 로딩 SQL
            String query = "select id, title, content, url, readYn, regdate, strftime('%Y-%m-%d', regdate) as regSelectDate, strftime('%H:%M', regdate) as regSelectTime from " + db.noticeTable + " order by id desc";

            // 함수의 결과 값
            ArrayList<NoticeInfo> result = new ArrayList<>();

            // 쿼리 실행 결과 Cursor
            Cursor cursor = null;


            // "order by id desc" puts the highest id first. strftime returns NULL when regdate is
            // not a time string SQLite recognises, so regSelectDate and regSelectTime can be null.
            try{

                // SQL 데이터 검색 실행하여 결과값 반환
                cursor = db.database.rawQuery(query, null);

                // 데이터 Cursor 에서 데이터의 수만큼 while Loop 루프
                while (cursor.moveToNext()) {


                    // 데이터 항목 식별자 고유 번호
                    int id = cursor.getInt(cursor.getColumnIndex("id"));

                    // 공지사항 제목
                    String title = cursor.getString(cursor.getColumnIndex("title"));

                    // 공지 정보 상세 내용
                    String content = cursor.getString(cursor.getColumnIndex("content"));

                    // 링크 주소
                    String url = cursor.getString(cursor.getColumnIndex("url"));

                    // 해당 데이터를 읽었는지 구분 상태값(Y || N)
                    String readYn = cursor.getString(cursor.getColumnIndex("readYn"));

                    // 등록 일시(DB 에 저장된 형태 그대로)
                    String regDate = cursor.getString(cursor.getColumnIndex("regdate"));

                    // 등록 날자(select 시점에 날자만 따로 구분)
                    String regSelectDate = cursor.getString(cursor.getColumnIndex("regSelectDate"));

                    // 등록 시간(select 시점에 따로 구분)
                    String regSelectTime = cursor.getString(cursor.getColumnIndex("regSelectTime"));



                    // 공지사항 데이터 한건의 데이터 저장
                    NoticeInfo vo = new NoticeInfo();
                    // The fields are copied as read. Null date or time parts are later shown as ""
                    // by Notice.
                    vo.noticeId=id;
                    vo.noticeTitle=title;
                    vo.content=content;
                    vo.url=url;
                    vo.readYn=readYn;
                    vo.regDate=regDate;
                    vo.regSelectDate=regSelectDate;
                    vo.regSelectTime=regSelectTime;

                    // 리스트에 저장
                    result.add(vo);

                }

            }

            // 예외 발생
            catch(Exception e) {e.printStackTrace();}

            // 자원해제
            finally {

                // The cursor is closed in finally, even after an exception. Rows already added
                // stay in result, so a failed read can return a partial list.
                if( cursor != null ) {
                    cursor.close();
                }

            }

            // 레이아웃내의 프로그래스 Bar 숨기기
            publishProgress( new String[]{"2"} );

            // The result is never null; at worst it is empty. onPostExecute relies on this for its
            // cast and size check.
            return result;
        }

        /**
         * 백그라운드 스레드 시작 전에 UI 스레드에서 돌아가는 함수
         */
        @Override
        public void onPreExecute() {

            // 프로그래스 Bar 숨기기
            publishProgress( new String[]{"2"} );

        }


        /**
         * 백그라운드 스레드 진행상황 받아서 처리
         * @param parameters
         */
        @Override
        public void onProgressUpdate(Object[] parameters) {

            // 전달받은 값 그대로 넘기기
            String[] phase = (String[])parameters;

            // 액티비티가 종료중이면 더이상 로직 수행하지 않기
            if( isFinishing() ) {return;}

            // "1" shows the bar; "2" and "3" hide it. The phase codes are compared as strings.
            switch (phase[0]) {

                // 로딩이 시작될때
                case "1":
                    progressBar.setVisibility(View.VISIBLE);
                    break;

                // 로딩이 완료되었을때
                case "2":
                case "3":
                    if( progressBar != null && progressBar.getVisibility() == View.VISIBLE ) {
                        progressBar.setVisibility(View.GONE);
                    }
                    break;
            }
        }



        /**
         * 백그라운드 스레드 작업 다 끝나고 결과값 받아서 처리하는 부분(Main Thread)
         */
        @Override
        public void onPostExecute(Object result) {


            // 데이터 리스트 받아오기
            ArrayList<NoticeInfo> list = (ArrayList<NoticeInfo>)result;

            // 액티비티가 종료중이면 더이상 로직 수행하지 않기
            if( isFinishing() ) {return;}

            // Both lists hold the same objects in the same order, so group i and its child data
            // come from the same notice.
            ArrayList<NoticeInfo> parents = new ArrayList<>();
            ArrayList<NoticeInfo> children = new ArrayList<>();
            for (Object entity : list) {
                NoticeInfo e = (NoticeInfo)entity;
                parents.add(e);
                children.add(e);
            }

            // 읽어온 목록으로 어댑터 다시 설정
            noticeListView.setAdapter(new NoticeAdapter(NoticeList.this, parents, children));


            // 데이터가 하나도 없을때
            if(list.size() <= 0) {

                // The same text fills the empty view and is also shown as a toast.
                messageView.setText(R.string.msg_no_notice);

                // 공지사항 없음 메세지 출력
                RouteUtils.showMessage(NoticeList.this, NoticeList.this.getString(R.string.msg_no_notice), true, 3);
            }
        }

        /**
         * 백그라운드 스레드 취소 요청 받을때
         */
        @Override
        public void onCancelled() {

        }
    }



    /**
     * 사용자 설정 언어를 적용한 Context 로 교체
     */
    @Override
    public void attachBaseContext(Context base) {
        String _lang = RouteUtils.getLanguage(base);
        base = LocaleContextWrapper.wrap(base, _lang);
        super.attachBaseContext(base);
    }



    /**
     * Loading starts in onCreate, and again in onResume after onPause cancelled it.
     */
    @Override
    public void onDestroy() {

        // 광고 View 해제
        if( adView != null ) {
            // adView is only assigned near the end of onCreate, hence the null guard.
            adView.destroy();
        }

        super.onDestroy();

        // 데이터베이스에서 읽어오는 작업 수행중인 Task 객체가 존재할때..
        if( loadTask != null ) {
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onPause() {

        // 광고 View 일시정지
        if( adView != null ) {
            adView.pause();
        }

        super.onPause();

        // 데이터베이스에서 읽어오는 작업 수행중인 Task 객체가 존재할때..
        if( loadTask != null ) {
            // Clearing the field lets onCreate's guard and onDestroy skip a task that has already
            // been cancelled.
            loadTask.cancel(true);
            loadTask = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        // 광고 View 재개
        if( adView != null ) {
            adView.resume();
        }
        // A load that onPause cancelled starts again.
        if( loadTask == null ) {
            loadTask = new LoadNoticesTask();
            loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        }
    }

}
