/*
 * Binds a mixed list of orders (bus tickets, hospital appointments and homemaking services) into
 * list rows, picking one of three layouts from each order's type 0, 1 or 2. getView inflates or
 * reuses a row, fills it from the order and wires click handlers that either open another screen
 * or call back into the hosting MyOrdersActivity for network requests such as payment, passenger
 * name, doctor photo and cancellation. When those requests finish, the activity calls
 * setTicketPassenger or setApptPhoto, which update the remembered view holders and cache the value
 * on the order so later binds show it directly. Homemaking rows carry an inline evaluation panel
 * whose open state lives on the order, and submitting it goes to the host's evaluation callback.
 * The Context given to the constructor must therefore be a MyOrdersActivity that also implements
 * that callback.
 */
package com.zalneno.smartcity.zjg.my12345.personalcenter.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.appointment.po.Doctor;
import com.zalneno.smartcity.zjg.my12345.appointment.po.HospitalWorkInfo;
import com.zalneno.smartcity.zjg.my12345.appointment.po.TimePiece;
import com.zalneno.smartcity.zjg.my12345.homemarking.adapter.HomemarkingOrderNoEvaluationListAdapter;
import com.zalneno.smartcity.zjg.my12345.homemarking.po.HomemakingOrder;
import com.zalneno.smartcity.zjg.my12345.homemarking.po.HomemarkingEvaluation;
import com.zalneno.smartcity.zjg.my12345.personalcenter.info.MyAllOrders;
import com.zalneno.smartcity.zjg.my12345.ui.activity.MyOrdersActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking.HomeMakingConfirm;
import com.zalneno.smartcity.zjg.my12345.ui.activity.new_appointment.NewApptResultActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.newbus.NewBusPaySuccessAction;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;
import com.zalneno.smartcity.zjg.my12345.utils.DateUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

import pl.droidsonroids.gif.GifImageView;

public class MyOrdersListViewAdapter extends BaseAdapter {

	/**
	 * Used for inflating rows, reading resources and starting activities, and cast to
	 * MyOrdersActivity whenever a row needs a request from the host.
	 */
	private Context context; 
	/**
	 * Backing data for every row; getView indexes it directly, so it must hold an order for each
	 * position the list asks for.
	 */
	private List<MyAllOrders> list;
	/**
	 * Every appointment holder bound by getView is appended here, reused holders included, so one
	 * holder can appear several times; setApptPhoto scans this list by doctor name.
	 */
	private List<AppointmentOrdersViewHolder> apptViewHolders;
	/**
	 * Every bus ticket holder bound by getView is appended here; setTicketPassenger scans it by
	 * order id.
	 */
	private List<BusTicketOrdersViewHolder> ticketViewHolders;
	/**
	 * 家政订单评价提交回调，由宿主Activity实现。
	 */
	private HomemarkingOrderNoEvaluationListAdapter.EvaluationSubmitOrderCallback mEvaluationSubmitOrderCallback;
	
	/**
	 * Doctor photo options: a loading drawable while fetching, the default doctor photo for an
	 * empty URI or a failed load, memory caching, and RGB_565 bitmaps to halve memory per pixel.
	 */
	private DisplayImageOptions options;
		
	public List<MyAllOrders> getList() {
		return list;
	}
	/**
	 * Only swaps the reference; the caller must call notifyDataSetChanged for the list to redraw.
	 */
	public void setList(List<MyAllOrders> list) {
		this.list = list;
	}
		
	/**
	 * Creates an empty order list and empty holder lists; orders are added later through
	 * addMyAllOrders or setList.
	 */
	public MyOrdersListViewAdapter(Context context){
		this.context = context;
		this.list=new ArrayList<MyAllOrders>();
		apptViewHolders = new ArrayList<AppointmentOrdersViewHolder>();
		ticketViewHolders = new ArrayList<BusTicketOrdersViewHolder>();
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.loading)
		.showImageForEmptyUri(R.drawable.doctor_photo).showImageOnFail(R.drawable.doctor_photo).cacheInMemory(true)
		.bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build(); 
		// Throws ClassCastException at construction if the context does not implement the
		// evaluation callback, so the adapter can only be built by such a host.
		mEvaluationSubmitOrderCallback = (HomemarkingOrderNoEvaluationListAdapter.EvaluationSubmitOrderCallback) context; 
	}
	@Override
	public int getCount() {
		// A null list counts as zero rows rather than throwing.
		return list!=null?list.size():0;
	}

	@Override
	public Object getItem(int position) {
		// Out-of-range positions past the end, or a null list, give null instead of an exception.
		return list!=null && position<list.size()?list.get(position):null;
	}
	
	@Override
	public long getItemId(int position) {
		// The id is only the position, so ids move with the order after sortForDate or any
		// insertion.
		return position;
	}
	
	@Override
	public int getViewTypeCount() {

		// ListView requires getItemViewType to return a value from 0 to this count minus one, so
		// every order's type must stay below 5.
		return 5;
	}
	
	@Override
	public int getItemViewType(int position) {
		// The type stored on the order picks the layout: 0 is a bus ticket, 1 an appointment, 2 a
		// homemaking order, matching the branches in getView.
		return list!=null && position<list.size()?list.get(position).getmType():super.getItemViewType(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int currentType = getItemViewType(position);
		// Fetched without a bounds check, so position must be a valid index into the list.
		final MyAllOrders myAllOrders = list.get(position);
		// Bus ticket row: reuse the holder from the tag when a row is recycled, otherwise inflate
		// and look up its views once.
		if(currentType == 0){
			final BusTicketOrdersViewHolder busTicketOrdersViewHolder;
			// ListView only recycles a row into the same view type, so a non-null convertView here
			// always carries a BusTicketOrdersViewHolder tag.
			if(convertView == null){
				convertView=LayoutInflater.from(context).inflate(R.layout.my_bus_ticket_orders_cancel_listview_item, null);
				busTicketOrdersViewHolder = new BusTicketOrdersViewHolder();
				busTicketOrdersViewHolder.ordersDate = (TextView)convertView.findViewById(R.id.order_date);
				busTicketOrdersViewHolder.price = (TextView)convertView.findViewById(R.id.price);
				busTicketOrdersViewHolder.passengerName = (TextView)convertView.findViewById(R.id.passenger_name);
				busTicketOrdersViewHolder.orderState = (TextView)convertView.findViewById(R.id.order_state);
				busTicketOrdersViewHolder.busStart = (TextView)convertView.findViewById(R.id.start_station);
				busTicketOrdersViewHolder.busDestination = (TextView)convertView.findViewById(R.id.destination_station);
				busTicketOrdersViewHolder.ticketEntrance = (TextView)convertView.findViewById(R.id.ticket_entrance);
				convertView.setTag(busTicketOrdersViewHolder);
			}else{
				busTicketOrdersViewHolder =(BusTicketOrdersViewHolder)convertView.getTag();
				
			}
			// Re-attached on every bind so the click reads the order at this position, not the one
			// a recycled row last showed.
			convertView.findViewById(R.id.ticket_info_square).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// State "01" asks the host to start the payment request for this order; "02"
					// opens the pay success screen by order id; any other state, including expired
					// "06", ignores the click.
					if(myAllOrders.getBusOrder().getState().equals("01")){
						((MyOrdersActivity)context).makeBusOrderTnRequest(myAllOrders.getBusOrder());
					}else if(myAllOrders.getBusOrder().getState().equals("02")){
						Intent intent=new Intent(context, NewBusPaySuccessAction.class);
						intent.putExtra("style","1");
						intent.putExtra("orderId",myAllOrders.getBusOrder().getOrderid());
						context.startActivity(intent);
					}
					
				}
			});
			// The creation time must be non-null, because its millisecond value is read below for
			// the expiry check.
			Date orderDate = myAllOrders.getBusOrder().getCreatetime();
			busTicketOrdersViewHolder.orderId = myAllOrders.getBusOrder().getOrderid();
			busTicketOrdersViewHolder.ordersDate.setText(DateUtil.formatDate(orderDate, "yyyy-MM-dd HH:mm:ss"));
			busTicketOrdersViewHolder.price.setText(myAllOrders.getBusOrder().getPrice());
			long curTime = System.currentTimeMillis(); 
			// 30*60*1000 is 1,800,000 ms: an order created at 10:00 and still "01" when drawn at
			// 10:31 is rewritten to "06" on the order itself, so later binds and clicks see it as
			// expired.
			if(curTime >  orderDate.getTime() + 30*60*1000 && myAllOrders.getBusOrder().getState().equals("01")){//订单已过期
				myAllOrders.getBusOrder().setState("06");
			}
			busTicketOrdersViewHolder.orderState.setText(myAllOrders.getBusOrder().getState_zh());
			// Only states "02" and "04" get the success colour; every other state, including "01",
			// gets the fail colour.
			if (myAllOrders.getBusOrder().getState().equals("02")
					|| myAllOrders.getBusOrder().getState().equals("04")) {
				busTicketOrdersViewHolder.orderState.setTextColor(context.getResources().getColor(R.color.success));
			}else{//已经取消或者过期
				busTicketOrdersViewHolder.orderState.setTextColor(context.getResources().getColor(R.color.fail));
			}
			busTicketOrdersViewHolder.busStart.setText(myAllOrders.getBusOrder().getOnstation());
			busTicketOrdersViewHolder.busDestination.setText(myAllOrders.getBusOrder().getOffstation());
			busTicketOrdersViewHolder.ticketEntrance.setText(myAllOrders.getBusOrder().getGate());
			// Kept so setTicketPassenger can fill the name once the host's request returns.
			ticketViewHolders.add(busTicketOrdersViewHolder);
			// While the order has no cached passenger name, each bind asks the host to fetch it;
			// the answer arrives through setTicketPassenger.
			if(StringUtils.isBlank(myAllOrders.getPassengerName())){
				((MyOrdersActivity)context).makePassengerRequest(myAllOrders.getBusOrder().getOrderid());
			}else{
				busTicketOrdersViewHolder.passengerName.setText(myAllOrders.getPassengerName());
			}
		}else if(currentType == 1){
			// Appointment row, built the same way as the bus row with its own layout and holder.
			final AppointmentOrdersViewHolder appointmentOrdersViewHolder;
			if(convertView == null){
				convertView=LayoutInflater.from(context).inflate(R.layout.my_orders_appointment_registerlistview_item, null);
				appointmentOrdersViewHolder = new AppointmentOrdersViewHolder();
				appointmentOrdersViewHolder.ordersDate = (TextView)convertView.findViewById(R.id.order_date);
				appointmentOrdersViewHolder.price = (TextView)convertView.findViewById(R.id.price);
				appointmentOrdersViewHolder.patientName = (TextView)convertView.findViewById(R.id.patient_name);
				appointmentOrdersViewHolder.orderState = (TextView)convertView.findViewById(R.id.order_state);
				appointmentOrdersViewHolder.doctorName = (TextView)convertView.findViewById(R.id.doctor_name);
				appointmentOrdersViewHolder.hospitalName = (TextView)convertView.findViewById(R.id.hospital_name);
				appointmentOrdersViewHolder.clinicDate = (TextView)convertView.findViewById(R.id.clinic_date);
				appointmentOrdersViewHolder.appointmentButton = (Button)convertView.findViewById(R.id.appointment_button);
				appointmentOrdersViewHolder.doctorPhoto = (GifImageView)convertView.findViewById(R.id.doctorPhoto);
				convertView.setTag(appointmentOrdersViewHolder);
			}else{
				appointmentOrdersViewHolder =(AppointmentOrdersViewHolder)convertView.getTag();
			}
			// 复用的item也要绑定当前位置的订单
			convertView.findViewById(R.id.appointment_button).setOnClickListener(new ListViewButtonOnClickListener(position));						
			// Opens the appointment result screen in view mode, rebuilding the schedule it expects
			// from the reservation.
			convertView.findViewById(R.id.appt_info_square).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HospitalWorkInfo workInfo = new HospitalWorkInfo();
					workInfo.setWorkDate(DateUtil.formatDate(myAllOrders.getReservation().getAttendDate(), "yyyy-MM-dd"));
					// A reservation without a doctor id counts as a non-expert booking; one with a
					// doctor id counts as expert.
					if(myAllOrders.getReservation().getDoctorId() == null){
						workInfo.setExpert(false);
					}else{
						workInfo.setExpert(true);
					}
					TimePiece piece = new TimePiece();
					piece.setBeginTime(DateUtil.formatDate(myAllOrders.getReservation().getBeginDate(), "HH:mm"));
					// The time slot runs from the reservation's begin date to its attend date,
					// both shown as hours and minutes.
					piece.setEndTime(DateUtil.formatDate(myAllOrders.getReservation().getAttendDate(), "HH:mm"));
					workInfo.setCurTimePiece(piece);
					Intent intent = new Intent(context, NewApptResultActivity.class);
					intent.putExtra(Contants.APPT.reservation.name(), myAllOrders.getReservation());
					intent.putExtra(Contants.APPT.workInfo.name(), workInfo);
					intent.putExtra(Contants.APPT.isView.name(), true);
					context.startActivity(intent);
				}
			});
			// Both dates are formatted below, the creation date with time and the clinic date as
			// day only.
			Date orderDate = myAllOrders.getReservation().getCreateDate();
			Date clinicDate = myAllOrders.getReservation().getAttendDate();
			appointmentOrdersViewHolder.ordersDate.setText(DateUtil.formatDate(orderDate, "yyyy-MM-dd HH:mm:ss"));
			appointmentOrdersViewHolder.price.setText(myAllOrders.getReservation().getRegisterFee());
			appointmentOrdersViewHolder.patientName.setText(myAllOrders.getReservation().getPatientName());
			appointmentOrdersViewHolder.orderState.setText(myAllOrders.getReservation().getStatus_zh());
			appointmentOrdersViewHolder.doctorName.setText(myAllOrders.getReservation().getDoctorName());
			appointmentOrdersViewHolder.hospitalName.setText(myAllOrders.getReservation().getHospitalName());
			appointmentOrdersViewHolder.clinicDate.setText(DateUtil.formatDate(clinicDate, "yyyy-MM-dd"));
			// A non-blank label shows the button with that text; a blank or null label hides it,
			// which also hides a button a recycled row left visible.
			if(StringUtils.isNotBlank(myAllOrders.getButtonText())){
				if(appointmentOrdersViewHolder.appointmentButton.getVisibility() == View.GONE){
					appointmentOrdersViewHolder.appointmentButton.setVisibility(View.VISIBLE);
				}
				appointmentOrdersViewHolder.appointmentButton.setText(myAllOrders.getButtonText());
			}else{
				appointmentOrdersViewHolder.appointmentButton.setVisibility(View.GONE);
			}
			
			// Kept so setApptPhoto can show the photo once the host's request returns.
			apptViewHolders.add(appointmentOrdersViewHolder);
			// No doctor id shows the default photo; otherwise a cached URL is loaded, and with no
			// URL yet the host is asked for the photo, which comes back through setApptPhoto.
			if(myAllOrders.getReservation().getDoctorId() == null){
				appointmentOrdersViewHolder.doctorPhoto.setImageResource(R.drawable.doctor_photo);
			}else{
				if(StringUtils.isNotBlank(myAllOrders.getPhotoUrl())){
				    ImageLoader.getInstance().displayImage(myAllOrders.getPhotoUrl(), appointmentOrdersViewHolder.doctorPhoto, options);
				}else{
					((MyOrdersActivity)context).makeDoctorPhotoRequest(myAllOrders.getReservation().getDoctorId());
				}	
			}
		}else if(currentType == 2){
			// Homemaking row; the order object is captured for the button, submit and rating
			// handlers below.
			final HomemakingOrder homemarkingOrder = myAllOrders.getHomemakingOrder();
			final HomeMakingOrdersViewHolder homeMakingOrdersViewHolder;
			if(convertView == null){
				convertView=LayoutInflater.from(context).inflate(R.layout.my_homemaking_orders, null);
				homeMakingOrdersViewHolder = new HomeMakingOrdersViewHolder();
				homeMakingOrdersViewHolder.orderId = (TextView)convertView.findViewById(R.id.orderId);
				homeMakingOrdersViewHolder.serviceProvider = (TextView)convertView.findViewById(R.id.housekeeping_company);
				homeMakingOrdersViewHolder.serviceName = (TextView)convertView.findViewById(R.id.housekeeping_service);
				homeMakingOrdersViewHolder.ordersDate = (TextView)convertView.findViewById(R.id.date);
				homeMakingOrdersViewHolder.button = (Button)convertView.findViewById(R.id.button);  
				homeMakingOrdersViewHolder.opinion = (EditText) convertView.findViewById(R.id.evaluation_content);
				homeMakingOrdersViewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar1);
				homeMakingOrdersViewHolder.satisfaction = (TextView) convertView.findViewById(R.id.satisfaction); 
				homeMakingOrdersViewHolder.submitOpinion = (Button) convertView.findViewById(R.id.submit_opinion);
				homeMakingOrdersViewHolder.evaluationLinearLayout = (LinearLayout)convertView.findViewById(R.id.evaluation_linearLayout);
				convertView.setTag(homeMakingOrdersViewHolder);
			}else{
				homeMakingOrdersViewHolder = (HomeMakingOrdersViewHolder)convertView.getTag();
			}
			// With a company name, the provider line shows the company and the second line the
			// service field; without one, the provider line shows the service field and the second
			// line is hidden.
			if(myAllOrders.getHomemakingOrder().getComName()!=null && !myAllOrders.getHomemakingOrder().getComName().equals("")){
				homeMakingOrdersViewHolder.serviceName.setVisibility(View.VISIBLE);
				homeMakingOrdersViewHolder.serviceProvider.setText(myAllOrders.getHomemakingOrder().getComName());
				homeMakingOrdersViewHolder.serviceName.setText(myAllOrders.getHomemakingOrder().getComServiceField());
			}else{
				homeMakingOrdersViewHolder.serviceProvider.setText(myAllOrders.getHomemakingOrder().getComServiceField());
				homeMakingOrdersViewHolder.serviceName.setVisibility(View.GONE);
			}
			homeMakingOrdersViewHolder.orderId.setText("订单号："+myAllOrders.getHomemakingOrder().getRowID());
			homeMakingOrdersViewHolder.serviceName.setText(myAllOrders.getHomemakingOrder().getComServiceField());
			// The request date is stored as a string, so it is parsed and then reformatted for
			// display.
			homeMakingOrdersViewHolder.ordersDate.setText("成交时间："+DateUtil.formatDate(DateUtil.StringToDate(myAllOrders.getHomemakingOrder().getRequestDate()), "yyyy-MM-dd HH:mm:ss"));
			// The label must be non-null here. Only "确认订单" and "评价" leave the button enabled;
			// "已评价", "处理中..." and "暂无商家" show it disabled.
			if(myAllOrders.getButtonText().equals("确认订单")){
				homeMakingOrdersViewHolder.button.setText("确认订单");
				homeMakingOrdersViewHolder.button.setTextColor(context.getResources().getColor(R.color.glass_green));
				homeMakingOrdersViewHolder.button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.homemaking_evaluate_button));
				homeMakingOrdersViewHolder.button.setEnabled(true);
			}else if(myAllOrders.getButtonText().equals("评价")){
				homeMakingOrdersViewHolder.button.setText("评价");
				homeMakingOrdersViewHolder.button.setTextColor(context.getResources().getColor(R.color.red));
				homeMakingOrdersViewHolder.button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.edit_patient_cancel_button));
				homeMakingOrdersViewHolder.button.setEnabled(true);
			}else if(myAllOrders.getButtonText().equals("已评价")){
				homeMakingOrdersViewHolder.button.setText("已评价");
				homeMakingOrdersViewHolder.button.setTextColor(context.getResources().getColor(R.color.red));
				homeMakingOrdersViewHolder.button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.edit_patient_cancel_button));
				homeMakingOrdersViewHolder.button.setEnabled(false);
			}else if(myAllOrders.getButtonText().equals("处理中...")){ 
				homeMakingOrdersViewHolder.button.setText("处理中...");
				homeMakingOrdersViewHolder.button.setTextColor(context.getResources().getColor(R.color.glass_green));
				homeMakingOrdersViewHolder.button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.homemaking_evaluate_button));
				homeMakingOrdersViewHolder.button.setEnabled(false);
			}else if(myAllOrders.getButtonText().equals("暂无商家")){ 
				homeMakingOrdersViewHolder.button.setText("暂无商家");
				homeMakingOrdersViewHolder.button.setTextColor(context.getResources().getColor(R.color.gray));
				homeMakingOrdersViewHolder.button.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.gray_button));
				homeMakingOrdersViewHolder.button.setEnabled(false);
			}
			// A new listener per bind carries this position and order, so a recycled row acts on
			// its current order.
			homeMakingOrdersViewHolder.button.setOnClickListener(new HomemakingOnClickListener(position, homemarkingOrder,myAllOrders)); 
			
			// The panel's open state is the order's own flag, set by HomemakingOnClickListener, so
			// it survives recycling; opening it also focuses the comment box.
			if(homemarkingOrder.isVisable()){
				homeMakingOrdersViewHolder.evaluationLinearLayout.setVisibility(View.VISIBLE);
				homeMakingOrdersViewHolder.opinion.setClickable(true);
				homeMakingOrdersViewHolder.opinion.setFocusable(true);
				homeMakingOrdersViewHolder.opinion.setFocusableInTouchMode(true);
				homeMakingOrdersViewHolder.opinion.requestFocus();
				} else {
				
				homeMakingOrdersViewHolder.evaluationLinearLayout.setVisibility(View.GONE);
				
			}
			
			final HomeMakingOrdersViewHolder holder = homeMakingOrdersViewHolder;
			
			// A rating of zero or less only shows a toast; otherwise an evaluation with the
			// order's row id, the satisfaction code and the comment text is handed to the host,
			// which does the submission.
			final View.OnClickListener submitOrderOnClickListener = new View.OnClickListener(){
	
				@Override
				public void onClick(View v) {
					if(holder.ratingBar.getRating()<=0) {
						Toast.makeText(context, "评价星级不能为空!", Toast.LENGTH_SHORT).show();
					} else {
						HomemarkingEvaluation evaluation = new HomemarkingEvaluation();
						evaluation.setRowID(homemarkingOrder.getRowID());
						evaluation.setSatisfaction(getSatisfaction(holder.ratingBar.getRating()));
						evaluation.setComment(holder.opinion.getText().toString());
						// 调用回调函数，获取参数，并在Activity中执行真正提交Order服务操作。
						mEvaluationSubmitOrderCallback.onSubmitOrder(evaluation);
					}
				}
			};
			
			homeMakingOrdersViewHolder.submitOpinion.setOnClickListener(submitOrderOnClickListener);
			
			// The label follows the whole-star part of the rating: 3.5 stars becomes 3 and shows
			// "其他".
			final RatingBar.OnRatingBarChangeListener ratingBarChangeListener = new RatingBar.OnRatingBarChangeListener() {
				
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					
					if (rating >= 0) {
						holder.satisfaction.setVisibility(View.VISIBLE);
						holder.satisfaction.setText(getSatisfactionText(Float
										.valueOf(rating).intValue()));
					} else { 
						holder.satisfaction.setVisibility(View.GONE);
					}
				}
			}; 
			homeMakingOrdersViewHolder.ratingBar.setOnRatingBarChangeListener(ratingBarChangeListener);	
			
		}
		return convertView;
	}

	/**
	 * Handles the homemaking row button with the position and order captured when the row was
	 * bound.
	 */
	class HomemakingOnClickListener implements View.OnClickListener {
		private int position;
		private HomemakingOrder homemakingOrder;
		private MyAllOrders myAllOrders;
		
		public HomemakingOnClickListener(int position, HomemakingOrder homemakingOrder, MyAllOrders myAllOrders){
			this.position = position;
			this.homemakingOrder = homemakingOrder;
			this.myAllOrders = myAllOrders; 
		}

		@Override
		public void onClick(View arg0) {
			// "确认订单" opens the confirm screen for a result under REQUEST_CONFIRM, passing the
			// whole order as an extra; the host's result handler receives it.
			if(myAllOrders.getButtonText().equals("确认订单")){
				Intent intent = new Intent(context, HomeMakingConfirm.class);
				intent.putExtra("myOrder",myAllOrders);
				((MyOrdersActivity)context).startActivityForResult(intent,REQUEST_CONFIRM);
			}else if(myAllOrders.getButtonText().equals("评价")){
				// This toggles the clicked order's panel and closes every other homemaking order's
				// one (bus and appointment orders have none), then rebinds, so at most one
				// evaluation panel is open at a time.
				for (int i = 0; i < list.size(); i++) { 
					if (position == i) {
						// The current state is read from the captured order, and the new state is
						// written through the list at the same position.
						if (homemakingOrder.isVisable()) {
							list.get(position).getHomemakingOrder().setVisable(false); 
						} else {
							list.get(position).getHomemakingOrder().setVisable(true);
						}

					} else if (list.get(i).getHomemakingOrder() != null) { 
						list.get(i).getHomemakingOrder().setVisable(false);
					}
				}
				MyOrdersListViewAdapter.this.notifyDataSetChanged();
			} 
		}
	};
	
	/**
	 * Request code for the confirm screen, so the host can tell its result apart from others in
	 * its result handler.
	 */
	private final static int REQUEST_CONFIRM = 10;
	
	/**
	 * 根据评星分数，转换成满意度数字字符串
	 * @param rating
	 * @return
	 */
	private String getSatisfaction(float rating) {

		// Drops the fraction: 4.5 stars becomes 4 and gives "20", and 0.5 stars becomes 0 and
		// gives "0", as does any value outside 1 to 5.
		int stars = Float.valueOf(rating).intValue();
		// 0-未评资料，10-非常满意，20-基本满意，25-其它，30-不满意，40-需要投诉
		String result = "0";
		switch (stars) {
		case 1:
			result = "40";
			break;
		case 2:
			result = "30";
			break;
		case 3:
			result = "25";
			break;
		case 4:
			result = "20";
			break;
		case 5:
			result = "10";
			break;
		default:
			break;
		}

		return result;
	}

	/**
	 * 根据评星分数，转化为对应满意度文字描述
	 * @param score
	 * @return
	 */
	private String getSatisfactionText(int score) {
		// Any score outside 1 to 5, 0 included, gives "未评价".
		String result = "未评价";
		switch (score) {
		case 0:
			result = "未评价";
			break;
		case 1:
			result = "需要投诉";
			break;
		case 2:
			result = "不满意";
			break;
		case 3:
			result = "其他";
			break;
		case 4:
			result = "基本满意";
			break;
		case 5:
			result = "非常满意";
			break;

		default:
			break;
		}

		return result;
	}

	/**
	 * Matches by the doctor name a row shows, not by id, so every bound row and every appointment
	 * order with that name gets the photo; caching the URL on the order stops the next bind from
	 * requesting it again.
	 */
	public void setApptPhoto(String doctorName,String photoUrl){
		for(AppointmentOrdersViewHolder apptViewHolder:apptViewHolders){
			if(StringUtils.equals(apptViewHolder.doctorName.getText().toString(), doctorName)){
				ImageLoader.getInstance().displayImage(photoUrl, apptViewHolder.doctorPhoto, options);
			}
		}
		for(MyAllOrders order:list){
			if(order.getmType()==1 && StringUtils.equals(order.getReservation().getDoctorName(), doctorName)){
				order.setPhotoUrl(photoUrl);
			}
		}
	}
	
	/**
	 * Sorts the list in place without notifying, so the caller must call notifyDataSetChanged to
	 * redraw.
	 */
	public void sortForDate(){
		Collections.sort(list, new Comparator<MyAllOrders>(){
			Date date1 = null;
			Date date2 = null;
			@Override
			public int compare(MyAllOrders order1,MyAllOrders order2) {
				if(order1.getBusOrder()!=null){
					date1 = order1.getBusOrder().getCreatetime();
				}else if(order1.getReservation()!=null){
					date1 = order1.getReservation().getCreateDate();
				}else if(order1.getHomemakingOrder()!=null){
					date1 = DateUtil.StringToDate(order1.getHomemakingOrder().getRequestDate());
				}
				if(order2.getBusOrder()!=null){
					date2 = order2.getBusOrder().getCreatetime();
				}else if(order2.getReservation()!=null){
					date2 = order2.getReservation().getCreateDate();
				}else if(order2.getHomemakingOrder()!=null){
					date2 = DateUtil.StringToDate(order2.getHomemakingOrder().getRequestDate());
				}
				// Sorts newest first: an order created earlier than the other compares as greater,
				// one created at the same time as equal, and one without a date sorts last. The
				// date comes from the bus order, else the reservation, else the homemaking order's
				// parsed request date.
				return ObjectUtils.compare(date2, date1);
			} 
		});
	}
	
	/**
	 * Fills the name into every bound ticket row with this order id and caches it on the matching
	 * bus orders, so later binds show it without another request.
	 */
	public void setTicketPassenger(String orderId,String passengerName){
		for(BusTicketOrdersViewHolder ticketViewHolder:ticketViewHolders){
			if(StringUtils.equals(ticketViewHolder.orderId, orderId)){
				ticketViewHolder.passengerName.setText(passengerName);
			}
		}
		for(MyAllOrders order:list){
			if(order.getmType()==0 && StringUtils.equals(order.getBusOrder().getOrderid(), orderId)){
				order.setPassengerName(passengerName);
			}
		}
	}
	
	/**
	 * Removes every order from the end down without notifying; clearData does the same and also
	 * redraws.
	 */
	public void removeMyAllOrders(){
		if(list != null){
			for(int i = list.size()-1;i>=0;i--){
				list.remove(i);
			}
		}
	}
	
	/**
	 * Marks each appointment with this id as status "1" labelled "已退号" and clears its button
	 * label, so the rebind that follows hides its button.
	 */
	public void updateReservationStatus(String id){
		for(MyAllOrders order:list){
			if(order.getmType()==1 && StringUtils.equals(order.getReservation().getId(), id)){
				order.getReservation().setStatus("1");
				order.getReservation().setStatus_zh("已退号");
				order.setButtonText("");
			}
		}
		this.notifyDataSetChanged();
	}
	
	/**
	 * Unlike removeMyAllOrders, redraws the list right away.
	 */
	public void clearData(){
		list.clear();
		this.notifyDataSetChanged();
	}
	
	/**
	 * Appends without notifying; callers add a batch and then redraw or sort.
	 */
	public void addMyAllOrders(MyAllOrders myAllOrders){
		list.add(myAllOrders);
	}
	
	/**
	 * Handles the appointment row button, looking up the order by the position captured at bind
	 * time.
	 */
	class ListViewButtonOnClickListener implements View.OnClickListener{
		private int position;

		public ListViewButtonOnClickListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			MyOrdersActivity myOrdersActivity = (MyOrdersActivity)context;
			MyAllOrders myAllOrders = list.get(position);
			// A null label is checked first, so rows without a button label do nothing.
			if(myAllOrders.getButtonText()!=null&&myAllOrders.getButtonText().equals("取消订单")){
				myOrdersActivity.makeCancelRequest(myAllOrders.getReservation().getId());
			}else if(myAllOrders.getButtonText()!=null&&myAllOrders.getButtonText().equals("复诊预约")){
				Doctor doctor = new Doctor();
				doctor.setDoctorId(myAllOrders.getReservation().getDoctorId());
				doctor.setDoctorName(myAllOrders.getReservation().getDoctorName());
				doctor.setDoctorPhoto(myAllOrders.getReservation().getDoctorPhoto());
				doctor.setDoctorRank(myAllOrders.getReservation().getDoctorRank());
				doctor.setHospitalName(myAllOrders.getReservation().getHospitalName());
				doctor.setIsExpert(myAllOrders.getReservation().getDoctorId() == null ? "0" : "1");
			}
			
		}
	}
	
	/**
	 * The order id is the key setTicketPassenger matches to find a row's passenger view.
	 */
	private class BusTicketOrdersViewHolder{
		String orderId;
		TextView orderState;
		TextView ordersDate;
		TextView price;
		TextView passengerName;
		TextView busStart;
		TextView busDestination;
		TextView ticketEntrance;
	}
	private class AppointmentOrdersViewHolder{
		TextView orderState;
		TextView ordersDate;
		TextView price;
		TextView patientName;
		TextView doctorName;
		TextView hospitalName;
		TextView clinicDate;
		Button appointmentButton;
		GifImageView doctorPhoto;
	}
	/**
	 * Besides the summary views, it holds the evaluation panel: rating bar, satisfaction label,
	 * comment box and submit button.
	 */
	private class HomeMakingOrdersViewHolder{
		TextView orderId;
		TextView serviceProvider;
		TextView serviceName;
		TextView ordersDate;
		Button button; 
		
		private TextView satisfaction;
		private EditText opinion;
		private RatingBar ratingBar;
		private Button submitOpinion;
		private LinearLayout evaluationLinearLayout;
		
	}
}
