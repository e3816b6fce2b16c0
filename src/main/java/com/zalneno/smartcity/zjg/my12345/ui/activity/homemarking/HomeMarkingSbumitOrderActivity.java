/*
 * Collects a contact name, phone number and address for a housekeeping service order and posts it
 * to the server. onCreate looks up the views, then initView builds the address popup and starts a
 * Baidu location request whose callback fills the address field; addAction wires the buttons and
 * list, and initData prefills name and phone from UserSession. On submit the fields are validated,
 * makeSubmitOrdersRequest runs an HttpAsyncTask, and the reply arrives in reportBackContent,
 * routed by the request code set on each request. A contact picked in HomeMarkingCommonPassenger
 * comes back through onActivityResult and overwrites the matching fields.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.bus.adapter.BusPassengerAdapter;
import com.zalneno.smartcity.zjg.my12345.bus.po.BusPassenger;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.common.contants.RequestBodyKey;
import com.zalneno.smartcity.zjg.my12345.common.contants.RequestCommand;
import com.zalneno.smartcity.zjg.my12345.common.contants.ResponseBodyKey;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AbstractSlideMenuActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AddNewPassenger;
import com.zalneno.smartcity.zjg.my12345.ui.activity.EditPassenger;
import com.zalneno.smartcity.zjg.my12345.ui.activity.LoginActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking.po.Category;
import com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking.po.HmContacts;
import com.zalneno.smartcity.zjg.my12345.utils.BeansUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

/**
 * Implements IContentReportor so that each HttpAsyncTask started here can hand its response back
 * to reportBackContent.
 */
public class HomeMarkingSbumitOrderActivity extends AbstractSlideMenuActivity implements IContentReportor{
	/**
	 * Request code for the contact picker; onActivityResult acts only on results carrying this
	 * code.
	 */
	private static final int HOMEMARKING_COMMON_PASSENGER = 10;
	/**
	 * The two string codes are set on each HttpRequestEntity and compared with the response code
	 * to pick a branch in reportBackContent.
	 */
	private static final String HOMEMARKING_SUBMIT_ORDER = "HOMEMARKING_SUBMIT_ORDER";
	private static final String PASSENGER_LIST_REQUEST = "PASSENGER_LIST_REQUEST";
	private ImageView userphoto;
	private ImageButton editAddressButton;
	private TextView serviceName;
	private Button chooseAddressButton;  
	private CheckBox isAgressVisit;
	private EditText userNameValue;
	private EditText userPhoneValue;
	private EditText userAddressValue;
	private Category category;
	private PopupWindow popup = null;
	private View popuproot;
	private Button addNewAddressButton;
	private ListView popupdataList = null; 
	/**
	 * Rebuilt from scratch on every passenger list response, and its positions match the adapter
	 * built from it.
	 */
	private List<BusPassenger> busPassengerList = new ArrayList<BusPassenger>();
	/**
	 * Kept in step with selectedBusPassengers by the popup item click handler: an id and its
	 * passenger are added or removed together.
	 */
	private List<String> selectedPassengerPassengerIdList = new ArrayList<String>(); 
	private List<BusPassenger> selectedBusPassengers = new ArrayList<BusPassenger>(); 
	/**
	 * Replaced by each new request, so it refers only to the most recent task.
	 */
	private HttpAsyncTask httpAsyncTask = null;
	private LocationClient locationClient;
	private double latitude;
	private double longitude;
	
	private LocationClientOption.LocationMode locationMode = LocationClientOption.LocationMode.Hight_Accuracy;
	private DialogInterface.OnClickListener finishListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		userphoto = (ImageView) findViewById(R.id.user_photo);
		serviceName = (TextView)findViewById(R.id.serviceName);
		chooseAddressButton = (Button)findViewById(R.id.chooseBtn);
		userNameValue= (EditText)findViewById(R.id.userNameValue);
		userPhoneValue = (EditText)findViewById(R.id.userPhoneValue);
		userAddressValue = (EditText)findViewById(R.id.userAddressValue);
		isAgressVisit =  (CheckBox)findViewById(R.id.checkBtn);
		// Inflated with no parent, so its children are found on popuproot rather than through the
		// activity's findViewById.
		popuproot = this.getLayoutInflater().inflate(R.layout.homemaking_add_address_popup, null);
		
		popupdataList = (ListView) popuproot.findViewById(R.id.address_list);
		addNewAddressButton = (Button) popuproot.findViewById(R.id.add_new_address);
		editAddressButton = (ImageButton) popuproot.findViewById(R.id.edit_address);
		// initView must run before addAction, because it creates popup, and addAction then sets
		// the popup's dismiss listener.
		initView();
		addAction();
		initData();
	}
		
	/**
	 * Name and phone are prefilled only when the session object exists and the value is not the
	 * empty string.
	 */
	private void initData() {
		if(UserSession.getInstance().getUserBasic()!=null&&!"".equals(UserSession.getInstance().getUserBasic().getName())){
			userNameValue.setText(UserSession.getInstance().getUserBasic().getName());
		}
		if(UserSession.getInstance().getUserAuth()!=null&&!"".equals(UserSession.getInstance().getUserAuth().getMobilenum())){
			userPhoneValue.setText(UserSession.getInstance().getUserAuth().getMobilenum());
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Stops the location client that initView started.
		locationClient.stop();
		super.onDestroy();
	}
	
	
	private void initView() {
		 // The category extra may be absent; the prompt then shows a blank where the service name
		 // would go.
		 category = (Category) getIntent().getSerializableExtra("category");
		String serviceNameinfo;
		if (category != null) {
			  serviceNameinfo  = "您正在选择"+category.getSelectText()+",请确认联系方式，并下单";
		} else {
			 serviceNameinfo  = "您正在选择 ,请确认联系方式，并下单";
		}
		serviceName.setText(serviceNameinfo);
		
		// Created focusable and full screen; showPassengerPopupWindow attaches it below
		// chooseAddressButton.
		popup = new PopupWindow(popuproot, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, true);
		// A PopupWindow needs a background drawable for outside touches and the back key to
		// dismiss it.
		popup.setBackgroundDrawable(new PaintDrawable(Color.TRANSPARENT));
		
		//声明LocationClient类
		locationClient = new LocationClient(this);
		// Asks for bd09ll coordinates and, through setIsNeedAddress, address parts; the callback
		// reads those parts.
		LocationClientOption option = new LocationClientOption(); 
		option.setLocationMode(locationMode);//设置定位模式
		option.setOpenGps(true);//打开gps
		option.setCoorType("bd09ll");//设置坐标类型
		option.setIsNeedAddress(true);
		option.setProdName("LocationDemo");
		locationClient.setLocOption(option);
		// The client is started only if it is not already running; a location request is made in
		// both branches.
		if(!locationClient.isStarted()){
			locationClient.start();
			locationClient.requestLocation();//请求位置信息
		}else{
			locationClient.requestLocation();
		}
		
		//注册监听函数
		locationClient.registerLocationListener( new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				// Builds the address by joining district, street and street number and skipping
				// null parts; a fix with only a district gives just the district. It replaces any
				// text already in the field.
				if (location!=null) {
					String address = "";
					if (location.getDistrict()!=null) {
						address+=location.getDistrict();
					}
					if (location.getStreet()!=null) {
						address+=location.getStreet();
					}
					if (location.getStreetNumber()!=null) {
						address+=location.getStreetNumber();
					}
					userAddressValue.setText(address);
				}
			}

		});
	}
	
	
	
	private void addAction() {
		findViewById(R.id.order).setOnClickListener(new View.OnClickListener() {
			String name ;
			String phoneNo ;
			String address ;
			@Override
			public void onClick(View v) {
				Pattern namePattern;
				Matcher nameMatcher ;
				// Eleven digits in all: a three-digit prefix from the listed groups followed by
				// eight digits. For example, 13812345678 passes because 138 matches 13[0-9] and
				// eight digits follow.
				String phoneRegex = "^((14[57])|(17[78])|(13[0-9])|(15[^4,\\D])|(18[0,0-9]))\\d{8}$" ;
				// 先判断非空，在判断合法性
				name=userNameValue.getText().toString().trim();
				phoneNo=userPhoneValue.getText().toString().trim();
				address=userAddressValue.getText().toString().trim();
				// Checks run in order, and the first failure shows one toast and sends nothing.
				if (StringUtils.isBlank(name)) {
					showToast(HomeMarkingSbumitOrderActivity.this, "请输入姓名！", 2000);
				}else if (StringUtils.isBlank(phoneNo)) {
					showToast(HomeMarkingSbumitOrderActivity.this, "请输入手机号码！", 2000);
				}else if (StringUtils.isBlank(address)) {
					showToast(HomeMarkingSbumitOrderActivity.this, "请输入地址！", 2000);
				}else {
					// The name must be 2 to 4 characters from the CJK range U+4E00 to U+9FA5, so a
					// three-character Chinese name passes and any Latin letter fails.
					namePattern = Pattern.compile("^[\u4e00-\u9fa5]{2,4}$");
					nameMatcher = namePattern.matcher(name);//对用户姓名进行判断
					if (!nameMatcher.matches()) {
						showToast(HomeMarkingSbumitOrderActivity.this, "姓名输入不正确，请输入2-4个中文字！", 2000);
					}else  if (!Pattern.matches(phoneRegex, phoneNo)) {
						showToast(HomeMarkingSbumitOrderActivity.this, "手机号码格式不正确！", 2000);
					}else{
						// Login is checked only after all fields are valid, so the UserId read in
						// makeSubmitOrdersRequest has a logged-in session behind it.
						if (!UserSession.getInstance().isLogin()) {
							showToast(HomeMarkingSbumitOrderActivity.this, getString(R.string.warn_need_login), 2000);
						} else {
							// reportBackContent closes this dialog in its submit-order branch once
							// a ReturnInfo map arrives.
							showProgressDialog("正在提交订单,请稍后...");
							makeSubmitOrdersRequest();
						}
					}
				}
				
			}
		});
		// Ends the activity when a dialog button it is attached to is pressed.
		finishListener = new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				finish();
			}
			
		};
		
		findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		// Sets the window alpha back to 1.0, undoing the 0.5 dim applied in
		// showPassengerPopupWindow.
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (popup!=null) {
					WindowManager.LayoutParams params = HomeMarkingSbumitOrderActivity.this.getWindow().getAttributes();
					params.alpha = 1.0f;
					HomeMarkingSbumitOrderActivity.this.getWindow().setAttributes(params);
					popup.dismiss();
				}
				
			}
		});

		// A user who is not logged in gets an alert that leads to LoginActivity; otherwise the
		// contact picker opens and its result returns under HOMEMARKING_COMMON_PASSENGER.
		chooseAddressButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!UserSession.getInstance().isLogin()) {
					showAlertDialog("您尚未登录，请先登录",new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent = new Intent(HomeMarkingSbumitOrderActivity.this,LoginActivity.class);
							startActivity(intent);
						}
					}, null);
				} else {
					Intent intent = new Intent(HomeMarkingSbumitOrderActivity.this,HomeMarkingCommonPassenger.class);
					startActivityForResult(intent, HOMEMARKING_COMMON_PASSENGER);
				}
				
			}
		});
		
		addNewAddressButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeMarkingSbumitOrderActivity.this, AddNewPassenger.class);
				startActivityForResult(intent, 100);
			}
		});
		
		// Switches the adapter between its select and edit states and changes the button icon to
		// match; it does nothing until the list holds a BusPassengerAdapter.
		editAddressButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(popupdataList !=null){
					ListAdapter listAdapter = popupdataList.getAdapter();
					if(listAdapter instanceof BusPassengerAdapter){
						BusPassengerAdapter busPassengerAdapter  = (BusPassengerAdapter)listAdapter;
						if(busPassengerAdapter != null){
							if(busPassengerAdapter.isSelectState()){
								//切换为编辑状态
								editAddressButton.setImageResource(R.drawable.edit_passenger_press);
								busPassengerAdapter.enableEditaState();
								busPassengerAdapter.notifyDataSetChanged();
							}else if(busPassengerAdapter.isEditaState()){
								//切换为选择状态
								editAddressButton.setImageResource(R.drawable.edit_passenger);
								busPassengerAdapter.enableSelectState();
								busPassengerAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		});
		
		// The behaviour depends on the adapter state: a tap toggles the selection in select state
		// and opens the editor in edit state.
		popupdataList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	Adapter adapter = parent.getAdapter();
            	if(adapter instanceof BusPassengerAdapter){
            		BusPassengerAdapter busPassengerAdapter = (BusPassengerAdapter)adapter;
            		if(busPassengerAdapter.isSelectState()){
            			// The adapter's own selected index is toggled first; the code below
            			// mirrors it in the id list and object list.
            			busPassengerAdapter.togleSelectedIndex(position);
            			busPassengerAdapter.notifyDataSetChanged();
						
						// position indexes busPassengerList directly, which is valid because the
						// adapter is built from that same list.
						if (selectedPassengerPassengerIdList.contains(busPassengerList.get(position).getPassengerid())) {
							selectedPassengerPassengerIdList.remove(busPassengerList.get(position).getPassengerid());
							selectedBusPassengers.remove(busPassengerList.get(position));
							userAddressValue.setText("");
						}else {
							selectedPassengerPassengerIdList.add(busPassengerList.get(position).getPassengerid());
							selectedBusPassengers.add(busPassengerList.get(position));
							userAddressValue.setText(busPassengerList.get(position).getPassengerid());
						}
				    	// Each selection or deselection closes the popup.
				    	if (popup!=null && popup.isShowing()) {
				    		popup.dismiss();
						}
            		}else if(busPassengerAdapter.isEditaState()){
            			//进入编辑界面
            			Object passengerObject = parent.getItemAtPosition(position);
            			if(passengerObject instanceof BusPassenger){
                			BusPassenger busPassenger = (BusPassenger)passengerObject;
            				Intent editPassengerIntent = new Intent(HomeMarkingSbumitOrderActivity.this, EditPassenger.class);
            				editPassengerIntent.putExtra("busPassenger", busPassenger);
            				startActivityForResult(editPassengerIntent, 100);
            			}
            		}
            	}
            	
    		}
    	});
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes an open slide menu; it leaves the screen only when the main screen is
		// showing.
		if(slideMenuViewGroup.isMainScreenShowing()){
			super.onBackPressed();
		}else{
			slideMenuViewGroup.closeMenu();
		}
	};
	/**
	 * Dims the activity window to half opacity before showing the popup; the dismiss listener
	 * restores it.
	 */
	private void showPassengerPopupWindow(){
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.alpha = 0.5f;
		this.getWindow().setAttributes(params);
		popup.setOutsideTouchable(true);
		popup.setFocusable(true);
		popup.showAsDropDown(chooseAddressButton);
	}

	/**
	 * Marks adapter positions whose passenger id is already selected, so choices survive a reload.
	 * For example, with selected ids [B] and list [A, B, C], index 1 is marked.
	 */
	private void processSelectedIndexPassengers4Adapter(BusPassengerAdapter adapter){
		if(busPassengerList != null && !busPassengerList.isEmpty()){
			for(int i = 0; i<busPassengerList.size() ;i++){
				boolean isSelected = isSelectedPassengerByPassengerid(busPassengerList.get(i).getPassengerid());
				if(isSelected){
					adapter.addSelectedIndex(i);
				}
			}
		}
	}
	
	/**
	 * Linear scan comparing ids with equals; returns false when nothing is selected.
	 */
	private boolean isSelectedPassengerByPassengerid(String passengerId){
		boolean isSelected = false;
		if(selectedPassengerPassengerIdList != null && !selectedPassengerPassengerIdList.isEmpty()){
			for(String selectedId :selectedPassengerPassengerIdList){
				if(selectedId.equals(passengerId)){
					isSelected = true;
					break;
				}
			}
		}
		return isSelected;
	}
	
	
	
	


	/**
	 * Requests the full passenger list (curpage "-1", empty name filter) with a ticket; the reply
	 * is handled under PASSENGER_LIST_REQUEST.
	 */
	private void makeBusPassengersRequest() {
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.appendBody(RequestBodyKey.BUS_KEY.curpage.name(), "-1");
		reqContent.appendBody(RequestBodyKey.BUS_KEY.name.name(),"");
		reqContent.setRequestTicket(true);
		HttpRequestEntity httpRequestEntity =  new HttpRequestEntity(reqContent,Contants.SERVER_HOST,
				RequestCommand.BUS_COMMAND.BUS_GET_PASSENGER.getValue());
		httpRequestEntity.setRequestCode(PASSENGER_LIST_REQUEST);
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
		
	}
	
	/**
	 * Sends the raw field text, not the trimmed values that were validated. The category text
	 * falls back to "", and the description is filled only when the checkbox is ticked.
	 */
	private void makeSubmitOrdersRequest(){
		RequestContentTemplate reqContent = new RequestContentTemplate();
		// category may be null when the activity was started without the extra.
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.ComServiceField.name(), category != null ? category.getSelectText() : "");
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.Description.name(), isAgressVisit.isChecked()?"服务完成后，接受电话回访":"");
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.RequestPerson.name(), userNameValue.getText().toString());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.RequestNumber.name(), userPhoneValue.getText().toString());
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.Address.name(), userAddressValue.getText().toString());
		// getUserBasic is dereferenced here; the submit handler calls this method only after
		// isLogin returns true.
		reqContent.appendBody(Contants.PROTOCOL_REQ_BODY.UserId.name(), UserSession.getInstance().getUserBasic().getUserid());
		reqContent.setRequestTicket(true);
		HttpRequestEntity httpRequestEntity =  new HttpRequestEntity(reqContent,Contants.SERVER_HOST,
				Contants.PROTOCOL_COMMAND.HOMEMARKING_SUBMIT_ORDER.getValue());
		httpRequestEntity.setRequestCode(HOMEMARKING_SUBMIT_ORDER);
		httpAsyncTask = new HttpAsyncTask(this, this);
		httpAsyncTask.execute(httpRequestEntity);
	}
	

	@Override
	protected View getContentViewGroup() {
		// Sets the order id to 2 before returning the inflated order layout.
		this.setOrderid(2);
		return getLayoutInflater().inflate(R.layout.homemarking_order, null);
	}

	@Override
	protected View getBindMenuView() {
		return userphoto;
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		// Shared handling runs first. On failure an alert is shown unless the response calls for
		// login, and no branch below runs.
		HandleResult handleResult = super.processCommonContent(responseContent);
		if(handleResult.isFail()){
			if (!super.isNeedLogin(responseContent)) {
				showAlertDialog(handleResult.getMessage());
			}
			return;
		}
		
		if(PASSENGER_LIST_REQUEST.equals(responseContent.getResponseCode())){
			// The list is cleared before parsing, so a missing or non-list body leaves it empty
			// and returns before the adapter is replaced.
			busPassengerList.clear();
			Object passengerObject = responseContent.getInMapBody(ResponseBodyKey.BUS_KEY.passengerList.name());
			if(passengerObject == null || !(passengerObject instanceof List)){
				return;
			}
			List<?> passengerList = (List<?>) passengerObject;
			// Only Map entries are converted to BusPassenger, and conversions that return null are
			// skipped.
			for(Object passengerEntry : passengerList){
				if(passengerEntry instanceof Map){
					@SuppressWarnings("unchecked")
					Map<String, Object> data = (Map<String, Object>)passengerEntry;
					BusPassenger busPassenger = (BusPassenger)BeansUtil.map2Bean(data, BusPassenger.class);
					if(busPassenger!=null){
						this.busPassengerList.add(busPassenger);
					}
				}
			}
			// The edit toggle is hidden when no passengers came back.
			if(busPassengerList.isEmpty()){
				editAddressButton.setVisibility(View.GONE);
			}else{
				editAddressButton.setVisibility(View.VISIBLE);
			}
			// Selected positions are applied before the adapter is attached, so the first draw
			// already shows them.
			BusPassengerAdapter adapter = new BusPassengerAdapter(busPassengerList,this);
			processSelectedIndexPassengers4Adapter(adapter);
			popupdataList.setAdapter(adapter);
			// A popup that is already open only redraws its list; otherwise the popup is opened.
			if(popup != null && popup.isShowing()){
				adapter.notifyDataSetInvalidated();
			}else{
				showPassengerPopupWindow();
			}
		}else if(HOMEMARKING_SUBMIT_ORDER.equals(responseContent.getResponseCode())){
			// Status "1" counts as success; any other value, or none, shows a failure toast.
			Object returnInfoObj = responseContent.getInMapBody(Contants.PROTOCOL_RESP_BODY.ReturnInfo.name());
			if(returnInfoObj != null && returnInfoObj instanceof Map){
				@SuppressWarnings("unchecked")
				Map<String, Object> data = (Map<String, Object>)returnInfoObj;
				String status = (String) data.get(Contants.PROTOCOL_RESP_BODY.Status.name());
				// Closes the progress dialog opened in the submit click handler.
				dismissProgressDialog();
				if(status!=null&&status.equals("1")){
					//提交成功
					String rowId = (String) data.get(Contants.PROTOCOL_RESP_BODY.RowID.name());
					Intent	intent = new Intent(this, HomeMarkingSbumitOrderSuccessActivity.class);
					intent.putExtra("serviceCategory", category != null ? category.getSelectText() : "");
					intent.putExtra("rowId", rowId);
					startActivity(intent);
					this.finish();
				}else{
					//提交失败
					showToast(this,"提交订单失败", Toast.LENGTH_SHORT);
				}
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the contact picker's result is handled; a null or empty contact field leaves the
		// current text in place.
		if (requestCode==HOMEMARKING_COMMON_PASSENGER) {
			if (resultCode==RESULT_OK) {
				if (data != null) {
					HmContacts hmContacts = (HmContacts) data.getExtras().get("selectedHmContacts");
					if (hmContacts != null) {
						if (hmContacts.getUserName()!=null&&!hmContacts.getUserName().equals("")) {
							userNameValue.setText(hmContacts.getUserName());
						}
						if (hmContacts.getPhone()!=null&&!hmContacts.getPhone().equals("")) {
							userPhoneValue.setText(hmContacts.getPhone());
						}
						if (hmContacts.getAddress()!=null&&!hmContacts.getAddress().equals("")) {
							userAddressValue.setText(hmContacts.getAddress());
						}
					}
				}
			}
		}
	}
	
	
}
