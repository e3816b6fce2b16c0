/*
 * Binds a city card after an SMS check, using the card number, name and mobile passed in by the
 * previous screen and shown in read-only form. The user first requests a verification code; a
 * successful send starts a 60-second countdown that keeps the resend button disabled. The user
 * then submits the code, the protocol consent and the card data. Both server calls go through
 * HttpAsyncTask and come back to reportBackContent, which branches on the request code. A
 * successful bind shows a dialog whose listener returns to MainActivity and finishes this screen.
 * The timer is cancelled in onDestroy.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.authentication;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.common.UserBasic;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.ui.activity.BaseActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.MainActivity;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import org.apache.commons.lang3.StringUtils;

public class CityCardBindActivity extends BaseActivity implements IContentReportor {
    private EditText etCardNum;
    private EditText etName;
    private EditText etMobile;
    private EditText etVerifyCode;
    private Button btnSendVerifyCode;
    private CheckBox cbIsAgreeProtocol;
    private HttpAsyncTask httpAsyncTask;
    /**
     * Starts as an empty string but is replaced in initData by the intent extra, which can be
     * null.
     */
    private String idCardCode="";
    /**
     * Built in addAction and attached only to the success dialog after a bind.
     */
    private DialogInterface.OnClickListener finishListener;
    public final static String CITY_CARD_BIND_SEND_VERIFY_CODE="CITY_CARD_BIND_SEND_VERIFY_CODE";
    public final static String CITY_CARD_BIND_SUBMIT="CITY_CARD_BIND_SUBMIT";

    /**
     * Created in initData and started only when a code has been sent successfully.
     */
    private TimeCount timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_card_bind);
        initView();
        addAction();
        // Must run after initView, because it writes into the fields that initView finds.
        initData();
    }

    /**
     * 停止验证码计数
     */
    public void stopCount() {
        // The null check covers the case where onDestroy runs before initData has created the
        // timer.
        if (timer != null) {
            timer.cancel();
        }
    }


    private void initView() {
        etCardNum = (EditText)findViewById(R.id.et_city_card_bind_card_no);
        etName = (EditText)findViewById(R.id.et_city_card_bind_username);
        etMobile = (EditText)findViewById(R.id.et_city_card_bind_phone_no);
        etVerifyCode = (EditText)findViewById(R.id.et_city_card_verify_code);
        btnSendVerifyCode = (Button)findViewById(R.id.btn_bind_city_card_send_verify_code);
        cbIsAgreeProtocol=(CheckBox)findViewById(R.id.cb_is_agree_protocol);
    }
    private void initData(){
        Intent intent=getIntent();
        String cardnum=intent.getStringExtra("cardnum");
        String name=intent.getStringExtra("name");
        String mobile=intent.getStringExtra("mobile");
        idCardCode=intent.getStringExtra("idcardcode");
        etCardNum.setText(cardnum);
        etName.setText(name);
        etMobile.setText(mobile);
        // 60000 ms with a 1000 ms interval gives about one tick per second for a minute.
        timer = new TimeCount(60000, 1000);
    }

    private void addAction() {
        findViewById(R.id.imageButton1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CityCardBindActivity.this.onBackPressed();
            }
        });
        findViewById(R.id.btn_bind_city_card_service_protocol).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(CityCardBindActivity.this,RealNameAuthProtocolContentActivity.class);
                // The protocol screen receives a fixed type value of "2".
                intent.putExtra("type","2");
                CityCardBindActivity.this.startActivity(intent);
            }
        });
        btnSendVerifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobile = etMobile.getText().toString().trim();
                // An empty mobile field sends nothing and shows no message.
                if(!mobile.equals("")){
                    // The substring call is safe here because the string is non-empty. A number
                    // starting with "0" only shows a warning; the request is still sent.
                    if(mobile.substring(0,1).equals("0")){
                        CityCardBindActivity.this.showAlertDialog("您在市民卡公司预留的手机号码不是通常的手机号码，会导致您收不到验证码，您可选择通过身份证认证进行实名认证",null);
                    }
                    // The number is compared with the session's mobile only when the session holds
                    // a non-empty one. A mismatch warns but does not block, so both alerts can
                    // appear before the request goes out.
                    if(UserSession.getInstance()!=null&&UserSession.getInstance().getUserAuth()!=null&&UserSession.getInstance().getUserAuth().getMobilenum()!=null&&!"".equals(UserSession.getInstance().getUserAuth().getMobilenum())){
                        if(!mobile.equals(UserSession.getInstance().getUserAuth().getMobilenum())){
                            CityCardBindActivity.this.showAlertDialog("您在市民卡公司预留的手机号码和您当前的手机号不一样，有可能导致您收不到验证码，您可选择通过身份证认证进行实名认证",null);
                        }
                    }
                    makeSendVerifyCodeRequest();
                }
            }
        });

        findViewById(R.id.btn_bind_city_card_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: verification code present, protocol accepted, then the
                // user's level. Only the first failing check is reported.
                if (StringUtils.isBlank(etVerifyCode.getText().toString().trim())) {
                    showToast(CityCardBindActivity.this, "请输入验证码！", 2000);
                }
                //判断用户是否同意协议
                else if(cbIsAgreeProtocol.isChecked()==false){
                    showToast(CityCardBindActivity.this, "温馨提示：您还没有同意市民服务用户协议！", 2000);
                }else {
                    UserBasic user=UserSession.getInstance().getUserBasic();
                    // A level equal to "0201" blocks the submission with a toast, and no request
                    // is sent.
                    if(user!=null&&user.getLevel()!=null&&user.getLevel().equals("0201")){
                        showToast(CityCardBindActivity.this, "您的实名认证正在审核中，无需再次提交认证!", 2000);
                    }else {
                        // This dialog is dismissed in the submit branch of reportBackContent.
                        CityCardBindActivity.this.showProgressDialog(CityCardBindActivity.this.getString(R.string.info_requesting));
                        CityCardBindActivity.this.makeSubmitRequest();
                    }
                }
            }
        });

        finishListener = new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent =new Intent(CityCardBindActivity.this, MainActivity.class);
                // With FLAG_ACTIVITY_CLEAR_TOP, any activities above an existing MainActivity in
                // the task are removed. This screen is then finished explicitly.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                CityCardBindActivity.this.startActivity(intent);
                CityCardBindActivity.this.finish();
            }
        };
    }

    private void makeSendVerifyCodeRequest(){
        RequestContentTemplate reqContent = new RequestContentTemplate();
        reqContent.setRequestTicket(true);
        // The business type "06" and the value "20" are fixed constants sent with every code
        // request.
        reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.BUSINESSTYPE.name(), "06");
        reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.MOBILENUM.name(), etMobile.getText().toString().trim());
        reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.VALID.name(), "20");
        HttpRequestEntity httpRequestEntity =new HttpRequestEntity(reqContent, Contants.SERVER_HOST, Contants.PROTOCOL_COMMAND.CITY_CARD_BIND_SEND_VERIFY_CODE.getValue());
        httpRequestEntity.setRequestCode(CITY_CARD_BIND_SEND_VERIFY_CODE);

        httpAsyncTask=new HttpAsyncTask(this,this);
        httpAsyncTask.execute(httpRequestEntity);
    }
    private void makeSubmitRequest(){
        RequestContentTemplate reqContent = new RequestContentTemplate();
        reqContent.setRequestTicket(true);
        reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.CARDNUM.name(),etCardNum.getText().toString().trim());
        reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.MOBILENUM.name(),etMobile.getText().toString().trim());
        // The ID code is sent exactly as received from the intent, so it may be empty or null.
        reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.IDCARDCODE.name(),idCardCode);
        reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.NAME.name(),etName.getText().toString().trim());
        reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.CODE.name(),etVerifyCode.getText().toString().trim());

        HttpRequestEntity httpRequestEntity =new HttpRequestEntity(reqContent, Contants.SERVER_HOST, Contants.PROTOCOL_COMMAND.CITY_CARD_BIND_SUBMIT.getValue());
        httpRequestEntity.setRequestCode(CITY_CARD_BIND_SUBMIT);

        httpAsyncTask=new HttpAsyncTask(this,this);
        httpAsyncTask.execute(httpRequestEntity);
    }
    @Override
    public void reportBackContent(ResponseContentTamplate responseContent) {

        if (responseContent.getResponseCode().equals(CITY_CARD_BIND_SEND_VERIFY_CODE)) {
            // No progress dialog is shown for the code request, so this branch dismisses none.
            HandleResult handleResult = super.processCommonContent(responseContent);
            if(handleResult.isFail()){
                this.showAlertDialog(handleResult.getMessage(),null);
            }else{
                showToast(CityCardBindActivity.this, "验证码已发送", Toast.LENGTH_SHORT);
                // The countdown starts only after a successful send; on failure the button stays
                // clickable so the user can retry at once.
                if (timer != null) {
                    timer.start();
                }
            }
        }else if(responseContent.getResponseCode().equals(CITY_CARD_BIND_SUBMIT)){
            this.dismissProgressDialog();
            HandleResult handleResult = super.processCommonContent(responseContent);
            if(handleResult.isFail()){
                this.showAlertDialog(handleResult.getMessage(),null);
            }else{
                // finishListener runs only when this success dialog is confirmed.
                this.showAlertDialog("恭喜您,已经成功绑定市民卡!", finishListener);
            }
        }
    }

    /**
     * 验证码重新获取倒计时
     */
    class TimeCount extends CountDownTimer {

        /**
         * Instantiates a new time count.
         *
         * @param millisInFuture    the millis in future
         * @param countDownInterval the count down interval
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // When the countdown ends, the button is relabelled and made clickable again.
            btnSendVerifyCode.setText("重新获取");
            btnSendVerifyCode.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            btnSendVerifyCode.setClickable(false);
            // Integer division drops the remainder: with 59999 ms left, the label shows 59
            // seconds.
            btnSendVerifyCode.setText("剩余" + millisUntilFinished / 1000 + "秒");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops further ticks from changing the button after the activity is gone.
        stopCount();
    }
}
