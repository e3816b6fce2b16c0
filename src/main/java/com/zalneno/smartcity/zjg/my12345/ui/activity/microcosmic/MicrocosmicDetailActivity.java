/*
 * Shows one citizen help request received as a Microcosmic extra: poster, title, status, text,
 * date, location and photos, plus lists of forwarding and reply comments fetched from the server.
 * onCreate draws the request, binds both comment adapters, then sends the comments request.
 * reportBackContent routes each reply by its request code. The follow button toggles the state on
 * the server and mirrors it in mo without reloading.
 */
package com.zalneno.smartcity.zjg.my12345.ui.activity.microcosmic;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalneno.smartcity.zjg.my12345.R;
import com.zalneno.smartcity.zjg.my12345.common.HandleResult;
import com.zalneno.smartcity.zjg.my12345.common.UserSession;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpAsyncTask;
import com.zalneno.smartcity.zjg.my12345.http.protocol.HttpRequestEntity;
import com.zalneno.smartcity.zjg.my12345.http.protocol.IContentReportor;
import com.zalneno.smartcity.zjg.my12345.http.protocol.RequestContentTemplate;
import com.zalneno.smartcity.zjg.my12345.http.protocol.ResponseContentTamplate;
import com.zalneno.smartcity.zjg.my12345.microcosmic.adapter.MicrocosmicCommentsAdapter;
import com.zalneno.smartcity.zjg.my12345.microcosmic.po.Comment;
import com.zalneno.smartcity.zjg.my12345.microcosmic.po.Dispatch;
import com.zalneno.smartcity.zjg.my12345.microcosmic.po.Microcosmic;
import com.zalneno.smartcity.zjg.my12345.microcosmic.po.Reply;
import com.zalneno.smartcity.zjg.my12345.ui.activity.AbstractSlideMenuActivity;
import com.zalneno.smartcity.zjg.my12345.ui.core.CircleImageView;
import com.zalneno.smartcity.zjg.my12345.ui.core.ImageZoomDialog;
import com.zalneno.smartcity.zjg.my12345.utils.BeansUtil;
import com.zalneno.smartcity.zjg.my12345.utils.Contants;
import com.zalneno.smartcity.zjg.my12345.utils.Contants.PROTOCOL_COMMAND;
import com.zalneno.smartcity.zjg.my12345.utils.Contants.PROTOCOL_REQ_BODY;
import com.zalneno.smartcity.zjg.my12345.utils.Contants.PROTOCOL_RESP_BODY;
import com.zalneno.smartcity.zjg.my12345.utils.DateUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 市民互助 -> 求助详情：求助内容、图片、转办意见和回复意见
 */
public class MicrocosmicDetailActivity extends AbstractSlideMenuActivity implements IContentReportor {
	/**
	 * Route replies in reportBackContent. MO_CONCERN tags both follow and unfollow requests,
	 * because the command sent already chooses between them.
	 */
	public static final String MO_GET_COMMENTS = "MO_GET_COMMENTS";
	public static final String MO_CONCERN = "MO_CONCERN";

	private ImageView userphoto;
	private Microcosmic mo;
	private Button concernButton;
	/**
	 * Owned here and handed to the adapters. They are filled in place, so the adapters show new
	 * items after notifyDataSetChanged.
	 */
	private List<Comment> dispatches = new ArrayList<Comment>();
	private List<Comment> replies = new ArrayList<Comment>();
	private MicrocosmicCommentsAdapter dispatchAdapter;
	private MicrocosmicCommentsAdapter replyAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((TextView) findViewById(R.id.actionbar_title)).setText(R.string.title_mo_detail);
		findViewById(R.id.back_button).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Must be present; showMicrocosmic and both requests read it.
		mo = (Microcosmic) getIntent().getSerializableExtra(Contants.MO.microcosmic.name());
		showMicrocosmic();
		dispatchAdapter = new MicrocosmicCommentsAdapter(this, dispatches);
		((ListView) findViewById(R.id.dispatchListView)).setAdapter(dispatchAdapter);
		replyAdapter = new MicrocosmicCommentsAdapter(this, replies);
		((ListView) findViewById(R.id.applyListView)).setAdapter(replyAdapter);
		// Sent after both adapters exist, so the reply can be shown through them.
		makeCommentsRequest();
	}

	private void showMicrocosmic() {
		UserSession session = UserSession.getInstance();
		CircleImageView imgHead = (CircleImageView) findViewById(R.id.imgHead);
		// 匿名求助只对发布者本人显示真实头像
		if ("1".equals(mo.getIsAnonymous()) && !(session.isLogin() && StringUtils.equals(mo.getUserId(), session.getUserBasic().getUserid()))) {
			// The anonymous picture is shown when the flag is "1" and the viewer is not the
			// logged-in poster, matched by user id.
			imgHead.setImageResource(R.drawable.anonymous);
		} else {
			ImageLoader.getInstance().displayImage(mo.getUserPhotoUrl(), imgHead);
		}
		// 手机号用户名与列表相同（Contants.phoneRegex）隐去中间四位
		String userName = mo.getUserName();
		((TextView) findViewById(R.id.user_name)).setText(userName.matches(Contants.phoneRegex) ? userName.replaceAll("(\\d{3})(\\d{4})(\\d{4})", "$1****$3") : userName);
		((TextView) findViewById(R.id.title)).setText(mo.getTitle());
		((TextView) findViewById(R.id.state)).setText(StringUtils.isNotBlank(mo.getGovStatus()) ? mo.getGovStatusZh() : mo.getStatusZh());
		((TextView) findViewById(R.id.content)).setText(mo.getContent());
		((TextView) findViewById(R.id.date)).setText(DateUtil.formatDate(mo.getCreateTimeDate(), "yyyy-MM-dd HH:mm"));
		// The location row is hidden entirely when blank instead of showing empty.
		TextView address = (TextView) findViewById(R.id.address);
		address.setText(mo.getLocation());
		address.setVisibility(StringUtils.isNotBlank(mo.getLocation()) ? View.VISIBLE : View.GONE);

		LinearLayout photoLayout = (LinearLayout) findViewById(R.id.photo_layout);
		if (StringUtils.isNotBlank(mo.getPhotoUrl())) {
			// Photo URLs arrive as one comma-separated string, and one thumbnail is built per
			// entry.
			final String[] urls = mo.getPhotoUrl().split(",");
			// Thumbnails are 80 dp squares converted to pixels, so 160 px at a density of 2.0.
			int size = Math.round(80 * getResources().getDisplayMetrics().density);
			for (int i = 0; i < urls.length; i++) {
				// A final copy per iteration lets each click open the zoom dialog at its own photo
				// rather than at the loop's last index.
				final int index = i;
				ImageView photo = new ImageView(this);
				photo.setScaleType(ImageView.ScaleType.FIT_XY);
				ImageLoader.getInstance().displayImage(urls[i], photo);
				photo.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ImageZoomDialog.showImageZoomDialog(MicrocosmicDetailActivity.this, urls, index);
					}
				});
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
				// Leaves 10 px to the right of and below each thumbnail.
				lp.setMargins(0, 0, 10, 10);
				photoLayout.addView(photo, lp);
			}
		} else {
			photoLayout.setVisibility(View.GONE);
		}

		concernButton = (Button) findViewById(R.id.concern_button);
		// Hidden when the poster's user name equals the session's user name, so users never follow
		// their own request.
		if (mo.getUserName().equals(session.getUserName())) {
			concernButton.setVisibility(View.GONE);
		} else {
			concernButton.setBackgroundResource(mo.isConcerned() ? R.drawable.praise_button_pressed : R.drawable.praise_button_unpressed);
			concernButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Login is checked at tap time, so a login made after the screen opened is
					// honored.
					if (!UserSession.getInstance().isLogin()) {
						showToast(MicrocosmicDetailActivity.this, getString(R.string.warn_need_login), Toast.LENGTH_SHORT);
					} else {
						// The command follows the current local state: a followed request sends
						// unfollow, otherwise follow.
						makeConcernRequest(mo.isConcerned() ? PROTOCOL_COMMAND.MO_CANCEL_CONCERN : PROTOCOL_COMMAND.MO_CONCERN);
					}
				}
			});
		}
	}

	private void makeCommentsRequest() {
		// Unlike the follow request, no progress dialog is shown for this one.
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.setRequestTicket(true);
		reqContent.appendBody(PROTOCOL_REQ_BODY.OBSERVE_ID.name(), mo.getObserveId());
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST, PROTOCOL_COMMAND.MO_GET_COMMENTS.getValue());
		httpRequestEntity.setRequestCode(MO_GET_COMMENTS);
		new HttpAsyncTask(this, this).execute(httpRequestEntity);
	}

	private void makeConcernRequest(PROTOCOL_COMMAND command) {
		showProgressDialog(getString(R.string.info_requesting));
		RequestContentTemplate reqContent = new RequestContentTemplate();
		reqContent.setRequestTicket(true);
		reqContent.appendBody(PROTOCOL_REQ_BODY.OBSERVE_ID.name(), mo.getObserveId());
		HttpRequestEntity httpRequestEntity = new HttpRequestEntity(reqContent, Contants.SERVER_HOST, command.getValue());
		httpRequestEntity.setRequestCode(MO_CONCERN);
		new HttpAsyncTask(this, this).execute(httpRequestEntity);
	}

	@Override
	public void reportBackContent(ResponseContentTamplate responseContent) {
		// Every reply goes through the common check first, whatever its code. A failure of either
		// request only shows an alert.
		HandleResult handleResult = super.processCommonContent(responseContent);
		if (handleResult.isFail()) {
			showAlertDialog(handleResult.getMessage());
		} else if (MO_CONCERN.equals(responseContent.getResponseCode())) {
			// The flag is flipped locally instead of refetched, so the button and the next tap's
			// command both follow mo.isConcerned.
			mo.setConcerned(!mo.isConcerned());
			concernButton.setBackgroundResource(mo.isConcerned() ? R.drawable.praise_button_pressed : R.drawable.praise_button_unpressed);
		} else if (MO_GET_COMMENTS.equals(responseContent.getResponseCode())) {
			// The map body holds both lists. Each is converted with its own subtype and appended
			// to the list its adapter shows.
			addComments(responseContent.getInMapBody(PROTOCOL_RESP_BODY.dispatchList.name()), Dispatch.class, dispatches);
			addComments(responseContent.getInMapBody(PROTOCOL_RESP_BODY.replyList.name()), Reply.class, replies);
			dispatchAdapter.notifyDataSetChanged();
			replyAdapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("rawtypes")
	private void addComments(Object list, Class<? extends Comment> type, List<Comment> comments) {
		// A value that is not a list adds nothing, and elements that are not maps are skipped.
		if (list instanceof List) {
			for (Object element : (List) list) {
				if (element instanceof Map) {
					comments.add((Comment) BeansUtil.map2Bean((Map) element, type));
				}
			}
		}
	}

	@Override
	protected View getContentViewGroup() {
		setOrderid(3);
		return getLayoutInflater().inflate(R.layout.microcosmic_detail, null);
	}

	@Override
	protected View getBindMenuView() {
		// Looks the avatar up on the first call and caches it, so the result does not depend on
		// when onCreate runs.
		if (userphoto == null) {
			userphoto = (ImageView) findViewById(R.id.userAvatar);
		}
		return userphoto;
	}
}
