/*
 * Shows the confirmation screen after a home-service order is submitted, inside the slide-menu
 * frame from AbstractSlideMenuActivity. onCreate fills two text views from the serviceCategory and
 * rowId extras of the launching Intent, then wires the buttons. The order-detail button opens
 * MyOrdersActivity with ORDER_TYPE 2 and closes this screen. Both the back button and the system
 * back key first close an open slide menu, and only leave the screen when the main screen is
 * showing.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.homemarking;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AbstractSlideMenuActivity;
import com.zalneno.smartcity.zjg.my12345.ui.activity.MyOrdersActivity;

public class HomeMarkingSbumitOrderSuccessActivity extends
		AbstractSlideMenuActivity {
	private String rowId;
	private String serviceCategory;
	private ImageView userphoto;
	private TextView tvServiceCategory, tvRowId;
	private Button btnOrderDetail;
	private DialogInterface.OnClickListener finishListener;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs after super.onCreate because the findViewById lookups in initView return null
		// unless a content view holding these ids has already been set.
		initView();

		addAction();
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	private void initView() {

		// Callers must supply both extras: getExtras returns null for an Intent with no extras,
		// and the getString calls below would then throw.
		Bundle bundle = this.getIntent().getExtras();

		serviceCategory = bundle.getString("serviceCategory");
		rowId = bundle.getString("rowId");

		userphoto = (ImageView) findViewById(R.id.user_photo);
		tvServiceCategory = (TextView) findViewById(R.id.homemarking_order_success_service_category);
		tvRowId = (TextView) findViewById(R.id.homemarking_order_success_rowid);
		btnOrderDetail = (Button) findViewById(R.id.homemarking_order_detail);

		// Wraps the category name in a fixed booking-success message, for example category X reads
		// as a notice that X was booked and staff will come to the door.
		tvServiceCategory.setText("你成功预订" + serviceCategory + "，我们会为您上门服务，请耐心等候哦!");

		tvRowId.setText("您的订单号：" + rowId);
	}

	private void addAction() {
		btnOrderDetail.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(HomeMarkingSbumitOrderSuccessActivity.this, MyOrdersActivity.class);
				Bundle bundle = new Bundle();
				// The value 2 is passed unchanged to MyOrdersActivity, matching the setOrderid(2)
				// call in getContentViewGroup.
				bundle.putInt("ORDER_TYPE", 2);
	            intent.putExtras(bundle);		
	            startActivity(intent);
	            // Finishing here means pressing back from the orders list skips this confirmation
	            // screen.
	            HomeMarkingSbumitOrderSuccessActivity.this.finish();
			}
		});
		
		this.findViewById(R.id.back_button)
		.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});

	}
	
	public void onBackPressed() {
		// An open slide menu takes the back press for itself, so the first press closes the menu
		// and a second press leaves the activity.
		if(slideMenuViewGroup.isMainScreenShowing()) {
			super.onBackPressed();
		}else{
			slideMenuViewGroup.closeMenu();
		}
	}

	@Override
	protected View getContentViewGroup() {
		this.setOrderid(2);
		return getLayoutInflater().inflate(R.layout.homemarking_order_success,
				null);
	}

	@Override
	protected View getBindMenuView() {
		// Hands the base class the user_photo view that initView looked up.
		return userphoto;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
