/*
 * Screen where a user confirms a homemaking order passed in as the "myOrder" extra. onCreate shows
 * the order's row ID, service field and company name. The confirm button sends a change-status
 * request for that row ID through HttpAsyncTask. The reply comes back to reportBackContent, which
 * on Status "1" relabels the order and returns it to the caller with RESULT_OK before finishing.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.personalcenter.info.MyAllOrders;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AbstractSlideMenuActivity;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import java.util.Map;

public class HomeMakingConfirm extends AbstractSlideMenuActivity implements IContentReportor{

	/**
	 * Request code set on the outgoing request and compared in reportBackContent, so replies
	 * carrying any other code are ignored.
	 */
	private String HOMEMAKING_CHANGE_STATUS = "HOMEMAKING_CHANGE_STATUS";
	private TextView orderId;
	private TextView serviceName;
	private TextView serviceProvider;
	private MyAllOrders myOrder;
	private String rid;
	
	private Button confirm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		orderId = (TextView) findViewById(R.id.orderId);

		serviceName = (TextView) findViewById(R.id.service_name);
		serviceProvider = (TextView) findViewById(R.id.service_provider);
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				HomeMakingConfirm.this.onBackPressed();
			}
		});
		
		if(getIntent() != null){
			 myOrder = (MyAllOrders) getIntent().getExtras().get("myOrder");
			 // rid is kept for the confirm click; without an intent it stays null and the button
			 // does nothing.
			 rid = myOrder.getHomemakingOrder().getRowID();
			 orderId.setText(rid);
			 serviceName.setText(myOrder.getHomemakingOrder().getComServiceField());
			 serviceProvider.setText(myOrder.getHomemakingOrder().getComName());
		}
		
		confirm = (Button) findViewById(R.id.confirm_button);
		confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A null or empty rid skips both the progress dialog and the request.
				if(rid != null && !rid.equals("")) {
					showProgressDialog("提交中...");
					makeChangeStatusRequest(rid);
				}
			}
		});
		
	}

	/**
	 * 根据订单ID（rid）更改状态
	 * @param rid
	 */
	public void makeChangeStatusRequest(String rid) {
		
		RequestContentTemplate reqContent = new RequestContentTemplate();
		// The body carries only the order's RowID.
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.RowID.name(),rid);
		
		  HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent,Contants.SERVER_HOST, Contants.PROTOCOL_COMMAND.HOMEMAKING_CHANGE_STATUS.getValue());
		  httpRequestEntity.setRequestCode(HOMEMAKING_CHANGE_STATUS);
		  httpAsyncTask = new HttpAsyncTask(this, this);
		  httpAsyncTask.execute(httpRequestEntity);
	}


	private HttpAsyncTask httpAsyncTask;
	
	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		
		if(HOMEMAKING_CHANGE_STATUS.equals(responseContent.getResponseCode())) {
			// The progress dialog is dismissed whatever the common result is; on failure, no alert
			// is shown when isNeedLogin returns true.
			HandleResult handleResult = super.processCommonContent(responseContent);
			dismissProgressDialog();
			if(handleResult.isFail()){
				if(!super.isNeedLogin(responseContent)) {
					super.showAlertDialog(handleResult.getMessage(),null);
				}
			}else {
				//当前页面逻辑处理
				Object returnInfo= responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.ReturnInfo.name());
				// ReturnInfo must be a map whose Status is "1" (success) or "0" (failure); any
				// other Status shows nothing, and a missing or non-map ReturnInfo shows a
				// server-error alert.
				if(returnInfo != null && returnInfo instanceof Map){
					Map<String, String> returnInfoMap = (Map<String, String>) returnInfo;
					String status = returnInfoMap.get("Status");
					if(status.equals("1")){
						Toast.makeText(HomeMakingConfirm.this, "确认订单成功", 2000).show();
						// The button text becomes 评价 before the order is put in the result intent,
						// so the returned order carries the new action label.
						myOrder.setButtonText("评价");
						Intent intent = new Intent();
						intent.putExtra("myOrder", myOrder);
						setResult(RESULT_OK, intent);
						finish();
					}else if(status.equals("0")){
						Toast.makeText(HomeMakingConfirm.this, "确认订单失败，请稍后再试", 2000).show();
					}
				}else{
					super.showAlertDialog("服务器异常，稍后再试。",null);
				}
			}
		}
	}

	@Override
	protected View getContentViewGroup() {
		// Calls setOrderid(2), then returns the confirmation layout inflated with no parent.
		setOrderid(2);
		return getLayoutInflater().inflate(R.layout.housemaking_confirm_order, null);
	}
	
}
