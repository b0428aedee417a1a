package com.bravitra.agplove53.y2014.sejongbus;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.db.BookMarkDb;
import app.info.NoticeInfo;
import util.LocaleContextWrapper;
import util.RouteUtils;

/**
 * 공지창을 띄우는 액티비티
 */
public class Notice extends androidx.appcompat.app.AppCompatActivity implements View.OnClickListener {

    /**
     * 확인(읽음)버튼 참조변수
     */
    public Button readButton;
    /**
     * 닫기버튼 참조변수
     */
    public Button closeButton;

    /**
     * 공지사항 항목 식별자(읽음처리할때 사용)
     */
    public int noticeId;

    /**
     * 읽음처리 Task 참조 변수
     */
    public MarkReadTask markReadTask;


    /**
     * 버튼 클릭 처리
     */
    @Override
    public void onClick(View view) {

        // Both buttons end with the same fade-out transition. The read button does not close the
        // screen here; MarkReadTask.onPostExecute closes it once the update has finished.
        switch( view.getId() ) {

            case R.id.btnClose:

                // 현재 액티비티 종료
                finish();

                // 애니메이션
                overridePendingTransition(R.anim.f_1_fade_in, R.anim.f_2_fade_out);

                break;

            case R.id.btnRead:

                // 이전에 실행중인 읽음처리 작업이 있으면 취소
                if( markReadTask != null ) {
                    // Only one read task is tracked at a time. A repeated tap asks the earlier
                    // task to cancel before a new one is created.
                    markReadTask.cancel(true);
                    markReadTask = null;
                }

                markReadTask = new MarkReadTask();
                // The empty Void array must match the Void[] cast in doInBackground. Passing any
                // other array type there throws ClassCastException.
                markReadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);


                break;
        }
    }



    /**
     * 액티비티 생성 콜백 함수
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // Callers must put a NoticeInfo under "VO" in the extras. A missing extras bundle only
        // makes the activity finish at once.
        super.onCreate(savedInstanceState);

        // 전달받은 데이터가 없으면 액티비티 종료
        if( getIntent().getExtras() == null ) {finish();return;}

        // 레이아웃 화면 표시
        RouteUtils.applyTheme(this);
        setContentView(R.layout.activity_notice);


        // 공지창 크기 설정
        int maxValueWidth = 310;
        int maxValueHeight = 400;
        // The 310 x 400 sizes are dp values. setLayout takes pixels, so they are converted first.
        int width = RouteUtils.dpToPx(this, maxValueWidth);
        int height = RouteUtils.dpToPx(this, maxValueHeight);

        // 창 크기 변경 시키기
        getWindow().setLayout(width, height);

        // 공지 내용 가져오기
        NoticeInfo vo = getIntent().getParcelableExtra("VO");

        // 읽음 처리를 위한 데이터베이스 고유번호 참조변수에 기억
        noticeId = vo.noticeId;

        // 공지제목
        String noticeTitle = "";

        // 공지내용
        String content = "";

        // 링크 주소(빈 문자열이면 링크 라벨을 숨김)
        String url = "";

        // 날자
        String regSelectDate = "";

        // 등록 시간
        String regSelectTime = "";


        // 공지 제목이 있다면...
        if( !TextUtils.isEmpty(vo.noticeTitle) ) {noticeTitle = vo.noticeTitle;}

        // 공지 내용이 있다면...
        if( !TextUtils.isEmpty(vo.content) ) {content = vo.content;}

        // HTTP 주소가 있다면...
        if( !TextUtils.isEmpty(vo.url) ) {url = vo.url;}

        // 날자
        if( !TextUtils.isEmpty(vo.regSelectDate) ) {regSelectDate = vo.regSelectDate;}

        // 시간
        if( !TextUtils.isEmpty(vo.regSelectTime) ) {regSelectTime = vo.regSelectTime;}



        // 공지사항 제목 라벨 참조
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);

        // 공지사항 내용 라벨 참조
        TextView tvContent = (TextView) findViewById(R.id.tvContent);

        // 하이퍼 링크 주소
        TextView tvUrl = (TextView) findViewById(R.id.tvUrl);

        // 등록 날자
        TextView tvDate = (TextView) findViewById(R.id.tvDate);



        // 제목과 내용 표시
        tvTitle.setText( noticeTitle );
        // Empty or null fields were replaced by "" above, so setText never gets null.
        tvContent.setText( content );



        // HTTP 가 없다면...
        if( TextUtils.isEmpty(url) ) {
            // GONE also removes the row's space, so no blank gap is left when there is no link.
            tvUrl.setVisibility(View.GONE);
        }
        // HTTP 가 있다면...
        else {
            // The href and the visible text are both built from the same url value.
            tvUrl.setText( RouteUtils.fromHtml("<a href=\"" + url + "\"> 링크 연결 : " + url + " </a>") );
            // Without LinkMovementMethod the anchor is drawn as a link but taps on it do nothing.
            tvUrl.setMovementMethod(LinkMovementMethod.getInstance());
        }



        // The list query formats date as %Y-%m-%d and time as %H:%M, and they are joined by one
        // space. If both are empty, a single space is shown.
        tvDate.setText(regSelectDate + " " + regSelectTime);




        // 확인(읽음)버튼 참조
        readButton = (Button) findViewById(R.id.btnRead);

        // 닫기버튼 참조
        closeButton = (Button) findViewById(R.id.btnClose);

        // 확인버튼에 클릭 리스너 부착
        readButton.setOnClickListener(this);

        // 닫기버튼에 클릭 리스너 부착
        closeButton.setOnClickListener(this);

    }



    /**
     * 사용자 설정 언어를 적용한 Context 로 교체
     */
    @Override
    public void attachBaseContext(Context base) {
        // attachBaseContext runs before onCreate, so every resource lookup, including the layout's
        // strings, uses the wrapped locale.
        String _lang = RouteUtils.getLanguage(base);
        base = LocaleContextWrapper.wrap(base, _lang);
        super.attachBaseContext(base);
    }



    /**
     * 액티비티 종료 콜백 함수
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
    }



    /**
     * 데이터베이스의 해당 공지사항 읽음으로 바꾸는 백그라운드 작업
     */
    public class MarkReadTask extends AsyncTask {

        /**
         * 백그라운드 수행 전 UI 스레드에서 작동하는 처리
         */
        @Override
        public void onPreExecute() {


        }

        /**
         * 주요 기능 구현
         * @param parameters
         */
        @Override
        public Object doInBackground(Object[] parameters) {

            Void[] phase = (Void[])parameters;

            Boolean option = false;


            try {

                BookMarkDb db = BookMarkDb.getInstance(Notice.this);
                // This sets the read flag to "Y" for the noticeId captured in onCreate. Any
                // exception makes the task return false.
                option = db.updateReadYn( noticeId, "Y");
            }
            // 결과 : 에러발생
            catch(Exception e) {e.printStackTrace();return false;}


            return option;
        }

        /**
         * 백그라운드 작업이 종료된 이후 Main UI스레드에서 작동하는 코드
         */
        @Override
        public void onPostExecute(Object result) {

            // The result is not used for branching. The screen closes whether or not the update
            // succeeded.
            boolean option = (Boolean)result;


            // 현재 액티비티 종료
            finish();

            // 애니메이션
            overridePendingTransition(R.anim.f_1_fade_in, R.anim.f_2_fade_out);



        }

        /**
         * 진행상황 갱신용
         * @param parameters
         */
        @Override
        public void onProgressUpdate(Object[] parameters) {

            String[] step = (String[])parameters;

        }

        /**
         * 백그라운드 작업이 취소되었을때 콜백
         */
        @Override
        public void onCancelled() {

        }

    }
}
