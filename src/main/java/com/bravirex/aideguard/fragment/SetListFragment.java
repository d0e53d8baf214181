/*
 * A settings list screen that shows the signed-in user, a day or night theme switch, a distance
 * switch, a logout button and four fixed menu rows. Theme changes are stored in GlobalConfig and
 * reported, along with distance taps, through the listener given to setListener. Row taps go to
 * the host activity by row name. Logout asks for confirmation, signs out of the ShareSDK platform
 * for social login types, clears the user and returns to the login screen.
 */
package com.bravirex.aideguard.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.bravirex.aideguard.R;
import com.bravirex.aideguard.SlideMainActivity;
import com.bravirex.aideguard.adapt.SettingAdapter;
import com.bravirex.aideguard.customview.RemoteImageView;
import com.bravirex.aideguard.model.GlobalConfig;
import com.bravirex.aideguard.model.SetCell;
import com.bravirex.aideguard.model.User;
import com.bravirex.aideguard.util.Comm;
import com.project.loginregister.LoginActivity;

import java.util.ArrayList;
import java.util.List;

public class SetListFragment extends ListFragment {

	private SettingAdapter mAdapter;
	private List<SetCell> cellDatas;
	private ImageView theme;
	private ImageView loginout;
	private RemoteImageView headimg;
	private TextView nickname;
	private RelativeLayout bk;
	private ImageView swi;
	private GlobalConfig gc;
	/**
	 * Must be set before the theme image is tapped, because that handler calls it without a null
	 * check. The distance handler skips it when it is null.
	 */
	private SetListFragmentListener mlistener;
	
	private String LOG_TAG="SetListFragment";
	
	public SetListFragment() {
	}

	public static SetListFragment newInstance() {
		SetListFragment newFragment = new SetListFragment();

		Bundle bundle = new Bundle();
		// The arguments bundle is empty; the fragment reads all of its state from GlobalConfig in
		// onCreateView.
		newFragment.setArguments(bundle);

		return newFragment;
	}

	public void setListener(SetListFragmentListener listener) {
		mlistener = listener;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) 
	{
		View v = inflater.inflate(R.layout.setlist_frame, null);

		theme = (ImageView) v.findViewById(R.id.theme);
		loginout = (ImageView) v.findViewById(R.id.loginout);
		headimg = (RemoteImageView) v.findViewById(R.id.headimg);
		nickname = (TextView) v.findViewById(R.id.nickname);
		bk = (RelativeLayout) v.findViewById(R.id.bk);
		swi = (ImageView) v.findViewById(R.id.distance_switch);
		
		gc = GlobalConfig.getInstance();
		User user = gc.getUser();
		// Local accounts show the phone number with the default head. The four social types show
		// the remote head picture and nickname, but only when both are present. Any other type, or
		// missing data, leaves the layout's own contents.
		if(user.getLogintype().equals("local")){
			if(user.getTel()!=null)
			{
				headimg.setDefaultImage(R.drawable.dummyhead);
				nickname.setText(user.getTel());
			}
		}else if(user.getLogintype().equals("wechat")
				||user.getLogintype().equals("weibo")
				||user.getLogintype().equals("facebook")
				||user.getLogintype().equals("twitter")){
			if(user.getHeadpic()!=null&&user.getNickname()!=null)
			{
				headimg.setDefaultImage(R.drawable.dummyhead);
				headimg.setImageUrl(user.getHeadpic());
				nickname.setText(user.getNickname());
			}
		}
		// Only "day" and "night" are matched; any other theme value leaves the layout's default
		// background and header.
		if(gc.getTheme().equals("day"))
		{
			bk.setBackgroundResource(R.drawable.setbk);
			theme.setImageResource(R.drawable.setheadday);
		}else if(gc.getTheme().equals("night"))
		{
			bk.setBackgroundResource(R.drawable.setnightbk);
			theme.setImageResource(R.drawable.setheadnight);
		}
		
		// Row order sets the list position used by onListItemClick, and each name is what the host
		// activity receives. Each row carries a day icon and a night icon.
		cellDatas = new ArrayList<SetCell>();
		cellDatas.add(new SetCell("提醒铃声",R.drawable.setsoundday,
				R.drawable.setsoundnight,0));
		cellDatas.add(new SetCell("意见反馈",R.drawable.setsuggestday,
				R.drawable.setsuggestnight,0));
		cellDatas.add(new SetCell("取回密码",R.drawable.setgetpwdday,
				R.drawable.setgetpwdnight,0));
		cellDatas.add(new SetCell("关于我们",R.drawable.setaboutday,
				R.drawable.setaboutnight,0));

		
		mAdapter = new SettingAdapter(getActivity(), cellDatas);
		this.setListAdapter(mAdapter);
		
	
		// Flips the stored theme, redraws the background and header, and tells the listener. It
		// then refreshes the adapter so the rows are drawn again.
		theme.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(gc.getTheme().equals("night"))
				{
					gc.setTheme("day");
					bk.setBackgroundResource(R.drawable.setbk);
					theme.setImageResource(R.drawable.setheadday);
					mlistener.didThemeChange("day");
					mAdapter.notifyDataSetChanged();
				}
				else if(gc.getTheme().equals("day"))
				{
					gc.setTheme("night");
					bk.setBackgroundResource(R.drawable.setnightbk);	
					theme.setImageResource(R.drawable.setheadnight);
					mlistener.didThemeChange("night");
					mAdapter.notifyDataSetChanged();
				}
			}
		});
		
		loginout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				// Logout runs only through the positive button; the negative button just closes
				// the dialog.
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				builder.setMessage("是否退出登录");
				builder.setTitle("提醒");
				builder.setPositiveButton("确认",
						new android.content.DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
								goLoginActivity();
							}
						});
				builder.setNegativeButton("取消",
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		});
		
		swi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The listener receives the level read before the toggle and stores the new one
				// (1 to 2, 2 to 1); the picture then follows the stored level.
				if(mlistener!=null)
				{
					mlistener.distanceSet(gc.getAnnounceLevel());
				}
				if(gc.getAnnounceLevel()==1)
				{
					v.setBackgroundResource(R.drawable.setdistanceseg1);
				}else if(gc.getAnnounceLevel()==2)
				{
					v.setBackgroundResource(R.drawable.setdistanceseg2);
				}
			}
		});
		
		// Sets the first picture from the stored level; levels other than 1 or 2 leave the
		// layout's default.
		if(gc.getAnnounceLevel()==1)
		{
			swi.setBackgroundResource(R.drawable.setdistanceseg1);
		}else if(gc.getAnnounceLevel()==2)
		{
			swi.setBackgroundResource(R.drawable.setdistanceseg2);
		}
		
		return v;
	}
	
	private void goLoginActivity() {
		
		// 第三方登录时先注销第三方账号，然后清除用户并进入登录页面
		if(gc.getUser()!=null)
		{
			// Only these four social types trigger a platform sign-out; any other type goes
			// straight to clearing the user.
			String loginType = gc.getUser().getLogintype();
			if(loginType!=null&&(loginType.equals("weibo")||loginType.equals("wechat")||
					loginType.equals("facebook")||loginType.equals("twitter")))
			{
				user3rdLoginOut(loginType);
				
			}
		}
		
		gc.getUser().clr();
		// The host activity is finished before the login screen is started from it, so the
		// settings screen is not left underneath.
		getActivity().finish();
		getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
	}
	
	private void user3rdLoginOut(String loginType) {
		Platform[] lists = ShareSDK.getPlatformList();
		Platform p = null;
		
		String platFormName = Comm.getPlatformNameFromLoginType(loginType);
		
		// Finds the first registered platform whose name exactly matches the one mapped from the
		// login type. With no match, nothing is signed out.
		for(int i=0;i<lists.length;i++)
		{
			if(platFormName.equals(lists[i].getName()))
			{
				p = lists[i];
				break;
			}
		}
		if(p!=null) 
		{
			p.SSOSetting(true);
			p.removeAccount();
			ShareSDK.removeCookieOnAuthorize(true);
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// The cast ties this fragment to SlideMainActivity as its host. The row name and an empty
		// Bundle are passed on.
		SlideMainActivity activity = (SlideMainActivity) getActivity();
		activity.onListPressed(cellDatas.get(position).name, new Bundle());
	}
	
	/**
	 * Lets the host show level 1 or 2 on the distance switch; other values leave the picture
	 * unchanged.
	 */
	public void setDistanceImageView(int distance) {
		if(distance == 1)
		{
			swi.setBackgroundResource(R.drawable.setdistanceseg1);
		}else if(distance==2) {
			swi.setBackgroundResource(R.drawable.setdistanceseg2);
		}
	}
}
