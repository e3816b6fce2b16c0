/*
 * Shows the result of a bus ticket purchase for the order id passed in the launching Intent.
 * onCreate reads that id and a style flag, then starts a chain of two HTTP requests: order detail
 * first, then the passenger list. Both replies arrive in reportBackContent and are told apart by
 * request code. Only after the passenger reply succeeds does updateView fill the layout from the
 * stored detail and passenger list. A failure on either step hides the progress dialog, shows a
 * toast and closes the screen.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.newbus;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.common.contants.RequestBodyKey;
import com.zalneno.smartcity.zjg.my12345.common.contants.RequestCommand;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.newbus.adapter.NewBusPaySucessPassengerAdapter;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusOrderDetail;
import com.zalneno.smartcity.zjg.my12345.newbus.po.NewBusPassenger;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AbstractSlideMenuActivity;
import com.zalneno.smartcity.zjg.my12345.utils.BeansUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 公交车票订购成功
 *
 */
public class NewBusPaySuccessAction extends AbstractSlideMenuActivity implements IContentReportor {	
    /**
     * Request codes set on each HttpRequestEntity and matched against getResponseCode in
     * reportBackContent to route each reply.
     */
    private static final String BUS_GET_ORDER_DETAIL = "BUS_GET_ORDER_DETAIL";	
    private static final String BUS_GET_ORDER_PASSENGER = "BUS_GET_ORDER_PASSENGER";
	private ImageView userphoto;
	private Button backButton;
	private String orderId = null;
	private HttpAsyncTask httpAsyncTask = null;
	private NewBusOrderDetail  busOrderDetail = null;
	/**
	 * Stays null when the passenger reply holds no usable list, and is handed to the adapter as
	 * is.
	 */
	private List<NewBusPassenger> busPassengerList = null;
	/**
	 * Ticket total shown in the shift text; starts at 0 and updateView adds the full and half
	 * ticket counts to it.
	 */
	private int count = 0;
	/**
	 * Read from the Intent; the back button compares it with "0".
	 */
	private String style = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userphoto  = (ImageView) findViewById(R.id.user_photo);
		backButton = (Button) findViewById(R.id.back_button);
		// The Intent is read, the request started and the back listener attached only when
		// checkNetworkAvailableAndShow returns true.
		if(checkNetworkAvailableAndShow()){
			Intent intent = this.getIntent();
			if(intent!= null){
				orderId =intent.getStringExtra("orderId");
				style =intent.getStringExtra("style");
			}
	 			
			// Without an order id there is nothing to query, so the screen closes without sending
			// any request.
			if(orderId == null){
				finish();
			}else{
				processOrderDetailRequest();
			}
		
	 		backButton.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// With "0", NewBusEntryActivity is started with FLAG_ACTIVITY_CLEAR_TOP, so if
					// it is already in the task the activities above it are removed; any other
					// style just closes this screen.
					if(style.equals("0")){
						Intent intent = new Intent(NewBusPaySuccessAction.this, NewBusEntryActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity( intent);
						finish();
					}else{
						finish();
					}
				}
			});
		}
	}
	
	private void processOrderDetailRequest() {
		// The dialog stays up across both chained requests; the failure paths below dismiss it.
		showProgressDialog("请稍后...", null, null);
		makeBusOrderDetailRequest();
	}
	

	private void makeBusOrderDetailRequest() {
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.appendBody(RequestBodyKey.BUS_KEY.orderid.name(),orderId);
		reqContent.setRequestTicket(true);
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST, RequestCommand.BUS_COMMAND.BUS_GET_ORDER_DETAIL.getValue());
		httpRequestEntity.setRequestCode(BUS_GET_ORDER_DETAIL);
		// A new task is made per request, with this activity as both context and reporter, so the
		// reply comes back through reportBackContent; the field holds only the latest task.
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}
	
	private void makeBusOrderPassengerRequest() {
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.appendBody(RequestBodyKey.BUS_KEY.orderid.name(),orderId);
		reqContent.setRequestTicket(true);
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST, RequestCommand.BUS_COMMAND.BUS_GET_ORDER_PASSENGER.getValue());
		httpRequestEntity.setRequestCode(BUS_GET_ORDER_PASSENGER);
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}
	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
	
		// Detail reply: on success the passenger request is sent next, so the two calls always run
		// in this order.
		if(responseContent.getResponseCode().equals(BUS_GET_ORDER_DETAIL)){
			HandleResult handleResult = super.processCommonContent(responseContent, false);
			if(handleResult.isFail()){
				super.dismissProgressDialog();
				showToast(this, "获取票务信息失败。", Toast.LENGTH_SHORT);
				finish();
				
			}else{
				Object obj = responseContent.getBody();
				// The body must be a Map for BeansUtil.map2Bean; a non-Map body or a null bean
				// both end in processFail.
				if(obj instanceof Map){
					Map<?,?> busOrderDetailMap = (Map<?,?>) obj;
					busOrderDetail  = (NewBusOrderDetail) BeansUtil.map2Bean(busOrderDetailMap, NewBusOrderDetail.class);
					if(busOrderDetail ==null){
						processFail();
					}else{
						//获取明细后请求乘客列表
						this.makeBusOrderPassengerRequest();
					}
				}else{
					processFail();
				}
			}
				
		}else if(responseContent.getResponseCode().equals(BUS_GET_ORDER_PASSENGER)){
			// Passenger reply, which arrives only after a detail has been parsed, so
			// busOrderDetail is set when updateView runs.
			HandleResult handleResult = super.processCommonContent(responseContent);
			if(handleResult.isFail()){
				processFail();
			}else{
				Object passengerObject = responseContent.getBody();
				// A null, non-List or empty body leaves busPassengerList null; list entries that
				// are not Maps or give a null bean are skipped.
				if(passengerObject!=null && (passengerObject instanceof List<?>)){
					List<?> passengerList = (List<?>) passengerObject;
					if(passengerList.size()>0){
						busPassengerList = new ArrayList<NewBusPassenger>();
						for(Object obj : passengerList){
							if(obj instanceof Map){
								Map<?,?> passengerMap = (Map<?,?>) obj;
								NewBusPassenger busPassenger = (NewBusPassenger) BeansUtil.map2Bean(passengerMap, NewBusPassenger.class);
								if(busPassenger!= null) {
									busPassengerList.add(busPassenger);
								}
								}
							}
						System.out.println("busPassengerList.size"+busPassengerList.size());
						}
					}
					// Runs whenever the passenger reply is not a failure, even if no passengers
					// were parsed.
					this.updateView();
				}
		}		
	}
	
	private void updateView(){
		TextView startTv = (TextView) findViewById(R.id.start_satation);
		startTv.setText(busOrderDetail.getOnstation());
		
		TextView endTv = (TextView) findViewById(R.id.end_satation);
		endTv.setText(busOrderDetail.getOffstation());
		
		TextView shiftTv = (TextView) findViewById(R.id.bus_shift);
		// Each count is added only when non-zero; e.g. 2 full and 1 half tickets give count 3 and
		// the text "<shift>车次  3 张票！". The (int) cast drops any fraction of the sum.
		if(!(busOrderDetail.getFullticketnum().doubleValue()==0)){
			try {
				count = (int) (count+busOrderDetail.getFullticketnum());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		if(!(busOrderDetail.getHalfticketnum().doubleValue()==0)){
			try {
				count = (int) (count+busOrderDetail.getHalfticketnum());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		shiftTv.setText(new StringBuilder().append(busOrderDetail.getShift()).append("车次  ").append(count).append(" 张票！").toString());
		
		TextView codeTv = (TextView) findViewById(R.id.bus_code);
		codeTv.setText(busOrderDetail.getFetchticketcode());
		
		TextView passwordTv = (TextView) findViewById(R.id.bus_password);
		passwordTv.setText(busOrderDetail.getFetchticketkey());
		
		TextView timeTv = (TextView) findViewById(R.id.bus_time);
		timeTv.setText(busOrderDetail.getStarttime());
		
		TextView portTv = (TextView) findViewById(R.id.bus_port);
		portTv.setText(busOrderDetail.getGate());
		
		TextView seatTv = (TextView)findViewById(R.id.seat_num);
		seatTv.setText(busOrderDetail.getState());
		
		ListView passengerListView = (ListView) this.findViewById(R.id.passger_list);
		// Rebuilds the adapter from the parsed passengers, which may be null per the checks above.
		NewBusPaySucessPassengerAdapter adapter = new NewBusPaySucessPassengerAdapter(busPassengerList,this);
		passengerListView.setAdapter(adapter);
	}
	
	/**
	 * Same handling as a failed detail reply: hide the dialog, toast, then close.
	 */
	private void processFail() {
		super.dismissProgressDialog();
		showToast(this, "获取票务信息失败。", Toast.LENGTH_SHORT);
		finish();
	}


	/**
	 * The slide menu is bound to the user photo view found in onCreate.
	 */
	@Override
	protected View getBindMenuView() {
		return userphoto;
	}
	@Override
	protected View getContentViewGroup() {
		// Layout for this screen, inflated without a parent view.
		return getLayoutInflater().inflate(R.layout.new_bus_get_ticket_success, null);
	}


	/**
	 * Exposes the parsed order detail that updateView reads; the setter replaces it.
	 */
	public NewBusOrderDetail getBusOrderDetail() {
		return busOrderDetail;
	}


	public void setBusOrderDetail(NewBusOrderDetail busOrderDetail) {
		this.busOrderDetail = busOrderDetail;
	}
}
