/*
 * Checks a city card's face number with the server and, if the card is free, fetches its holder
 * details and opens CityCardBindActivity with them. Both requests run through HttpAsyncTask with
 * this activity as the reporter, and each is tagged with a request code. reportBackContent reads
 * that code back as the response code to pick the branch. The holder-info request is issued only
 * from inside the availability callback, so the two calls always run in that order.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.ui.activity.BaseActivity;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import org.apache.commons.lang3.StringUtils;

public class CityCardAuthenticationActivity extends BaseActivity implements IContentReportor {
    private Button btnGotoCityCardNextStep;

    /**
     * Holds only the most recent task; each request builds a new one and overwrites this field.
     */
    private HttpAsyncTask httpAsyncTask;
    /**
     * The two codes are set as request codes and come back as response codes, which is how
     * reportBackContent tells the two replies apart.
     */
    public static final String CITY_CARD_NO_IS_USED = "CITY_CARD_NO_IS_USED";
    public static final String CITY_CARD_INFO_REQUEST = "CITY_CARD_INFO_REQUEST";
    private EditText etCityAuthCardNo;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.city_card_authentication_main);
        initView();
        addAction();
    }

    private void initView() {
        etCityAuthCardNo = (EditText)findViewById(R.id.et_city_auth_card_no);
        btnGotoCityCardNextStep = (Button)findViewById(R.id.btn_goto_city_card_next_step);
    }
    private void addAction() {
        findViewById(R.id.imageButton1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CityCardAuthenticationActivity.this.onBackPressed();
            }
        });

        btnGotoCityCardNextStep.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is trimmed, so input made only of spaces counts as blank and sends no
                // request.
                String cardNo=etCityAuthCardNo.getText().toString().trim();
                if (StringUtils.isBlank(cardNo)) {
                    showToast(CityCardAuthenticationActivity.this, "请输入卡面号！", 2000);
                } else {
                    // No availability branch dismisses this dialog; it is only dismissed when the
                    // holder-info response arrives.
                    CityCardAuthenticationActivity.this.showProgressDialog(CityCardAuthenticationActivity.this.getString(R.string.info_requesting));
                    CityCardAuthenticationActivity.this.makeCityCardNoIsUsedRequest();
                }
            }
        });
    }

    private void makeCityCardNoIsUsedRequest() {
        RequestContentTemplate reqContent = new RequestContentTemplate();
        // The card number is read again from the field when the request is sent, under the CARDNUM
        // key; the info request sends it under the cardNo key instead.
        reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.CARDNUM.name(),etCityAuthCardNo.getText().toString().trim());
        HttpRequestEntity httpRequestEntity = new HttpRequestEntity(
                reqContent, Contants.SERVER_HOST,
                Contants.PROTOCOL_COMMAND.CITY_CARD_NO_IS_USED.getValue());
        httpRequestEntity.setRequestCode(CITY_CARD_NO_IS_USED);
        httpAsyncTask = new HttpAsyncTask(this, this);
        httpAsyncTask.execute(httpRequestEntity);
    }
    private void makeGetCityCardInfoRequest(){
        RequestContentTemplate reqContent = new RequestContentTemplate();
        // Only the info request asks for a ticket; the availability check is sent without one.
        reqContent.setRequestTicket(true);
        reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.cardNo.name(),etCityAuthCardNo.getText().toString().trim());
        HttpRequestEntity httpRequestEntity =new HttpRequestEntity(reqContent, Contants.SERVER_HOST, Contants.PROTOCOL_COMMAND.CITY_CARD_INFO_REQUEST.getValue());
        httpRequestEntity.setRequestCode(CITY_CARD_INFO_REQUEST);
        httpAsyncTask =new HttpAsyncTask(this,this);
        httpAsyncTask.execute(httpRequestEntity);
    }
    @Override
    public void reportBackContent(ResponseContentTamplate responseContent) {
        if (responseContent.getResponseCode().equals(CITY_CARD_NO_IS_USED)) {
            HandleResult handleResult = super.processCommonContent(responseContent);
            if(handleResult.isFail()){
                this.showAlertDialog(handleResult.getMessage(),null);
            }else if(responseContent.getBody() != null&&!responseContent.getBody().equals("")){
                Object bodyObject=responseContent.getBody();
                // Only a Boolean body is acted on; a body of any other type ends here with no
                // message. For example, Boolean.TRUE gives the string "true", which parses to true
                // and triggers the info request.
                if(bodyObject!=null&&bodyObject instanceof Boolean){
                boolean isFree=Boolean.valueOf(bodyObject.toString());
                if(isFree==true){
                    //可以使用发送获取信息请求
                    makeGetCityCardInfoRequest();
                }else{
                    this.showAlertDialog("市民卡已被占用",null);
                }
                }
            }else{
                showToast(this,"未知异常",Toast.LENGTH_SHORT);
            }
        }else if(responseContent.getResponseCode().equals(CITY_CARD_INFO_REQUEST)){
            this.dismissProgressDialog();
            HandleResult handleResult = super.processCommonContent(responseContent);
            if(handleResult.isFail()){
                this.showAlertDialog(handleResult.getMessage(),null);
            }else if(responseContent.getBody() != null&&!responseContent.getBody().toString().equals("{}")){
                Object idCardNoObject=responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.idcardcode.name());
                // The identity check runs only when both the response and the session hold an ID
                // code and the stored one is non-empty. A user with no stored ID code passes
                // whatever code the card returns.
                if(idCardNoObject!=null&&UserSession.getInstance().getUserAuth()!=null&&UserSession.getInstance().getUserAuth().getIdcardcode()!=null&&!"".equals(UserSession.getInstance().getUserAuth().getIdcardcode())&&!UserSession.getInstance().getUserAuth().getIdcardcode().equals(idCardNoObject)){
                    showToast(this,"请使用本人的市民卡号进行绑定",Toast.LENGTH_SHORT);
                }else{
                    Object mobileObject=responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.mobile.name());
                    // The mobile number must be present and exactly 11 characters long. For
                    // example, "13800000000" passes, while a missing, 10-character or 12-character
                    // value shows the missing-mobile toast.
                    if(mobileObject!=null&&(mobileObject==null||mobileObject.toString().length()==11)){
                        Object cardNoObject=responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.cardnum.name());
                        // If the card number or the name is missing or empty, the flow stops with
                        // no message and no navigation.
                        if(cardNoObject!=null&&!cardNoObject.equals("")){
                            Object nameObject=responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.name.name());
                            if(nameObject!=null&&!nameObject.equals("")){
                                Intent intent=new Intent(this, CityCardBindActivity.class);
                                intent.putExtra("cardnum",cardNoObject.toString());
                                intent.putExtra("name",nameObject.toString());
                                intent.putExtra("mobile", mobileObject.toString());
                                // The ID code can be absent from the response, in which case a
                                // null extra is passed on.
                                intent.putExtra("idcardcode",idCardNoObject==null?null:idCardNoObject.toString());
                                startActivity(intent);
                            }
                        }
                    }else{
                        showToast(this,"您在办理市民卡时未留存手机号码，请到市民卡大厅补充手机号码",Toast.LENGTH_SHORT);
                    }
                }
            }else{
                showToast(this,"您输入的市民卡卡面号错误",Toast.LENGTH_SHORT);
            }
        }
    }
}
