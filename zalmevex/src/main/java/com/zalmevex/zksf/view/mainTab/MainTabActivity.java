/*
 * Hosts four child activities in a TabHost and switches between them from a RadioGroup rather than
 * from the host's own indicators. onCreate registers the tabs in initResourceRefs, then wires the
 * radio listener in initSettings, and only then reads the "item" extra to pick the starting tab.
 * Each tag (HOME, NEAR, SORT, MORE) pairs with one radio button id, and the listener, the starting
 * switch and getId each repeat that pairing. The running instance is published in the static
 * instance field.
 */
package com.zalmevex.zksf.view.mainTab;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;
import android.widget.Toast;

import com.zalmevex.zksf.R;
import com.zalmevex.zksf.view.mainTab.child.MyRoomActivity;
import com.zalmevex.zksf.view.mainTab.child.SchoolSearchActivity;
import com.zalmevex.zksf.view.mainTab.child.SignUpActivity;
import com.zalmevex.zksf.view.mainTab.child.UserCenterActivity;

public class MainTabActivity extends TabActivity {
	/**
	 * 当前activity
	 */
	public static MainTabActivity instance = null;
	private static boolean FINISH = false;
	boolean isShow;
	Toast backToast;
	private RadioGroup tabItems;
	private TabHost mHost;
	private PopupWindow minePop;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.maintabs);
		initResourceRefs();
		initSettings();
		instance = this;
		// 根据传入的item选择初始标签页
		String item = getIntent().getStringExtra("item");

		// "item" is a number string from 1 to 4 mapping to HOME, NEAR, SORT and MORE in that
		// order; for example "3" selects SORT and checks tab_item_sort. Checking the button also
		// fires the initSettings listener, which sets the same tab again. Any other number leaves
		// the host on its first added tab with no button checked here.
		switch (Integer.parseInt(item)) {
		case 1:
			mHost.setCurrentTabByTag("HOME");
			RadioButton baoming = ((RadioButton) findViewById(R.id.tab_item_home));
			baoming.setChecked(true);
			break;
		case 2:
			mHost.setCurrentTabByTag("NEAR");
			RadioButton room = ((RadioButton) findViewById(R.id.tab_item_nearby));
			room.setChecked(true);
			break;
		case 3:
			mHost.setCurrentTabByTag("SORT");
			RadioButton search = ((RadioButton) findViewById(R.id.tab_item_sort));
			search.setChecked(true);
			break;
		case 4:
			mHost.setCurrentTabByTag("MORE");
			RadioButton user = ((RadioButton) findViewById(R.id.tab_item_more));
			user.setChecked(true);
			break;
		default:
			break;
		}
	}

	private void initResourceRefs() {
		// Each tab's content is an Intent, so the TabHost starts the child activity itself. The
		// tag passed to newTabSpec is the exact string that setCurrentTabByTag looks up later.
		mHost = getTabHost();
		mHost.addTab(mHost
				.newTabSpec("HOME")
				.setIndicator("HOME")
				.setContent(
						new Intent(MainTabActivity.this,
								SignUpActivity.class)));
		mHost.addTab(mHost
				.newTabSpec("NEAR")
				.setIndicator("NEAR")
				.setContent(
						new Intent(MainTabActivity.this,
								MyRoomActivity.class)));
		mHost.addTab(mHost
				.newTabSpec("SORT")
				.setIndicator("SORT")
				.setContent(
						new Intent(MainTabActivity.this,
								SchoolSearchActivity.class)));
		mHost.addTab(mHost
				.newTabSpec("MORE")
				.setIndicator("MORE")
				.setContent(
						new Intent(MainTabActivity.this,
								UserCenterActivity.class)));

		// This RadioGroup serves as the visible tab bar. It must be found here because
		// initSettings attaches its listener right after this method returns.
		tabItems = (RadioGroup) findViewById(R.id.ffff);
	}

	private void initSettings() {

		tabItems.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked radio id to its tab tag. Ids outside the four cases leave the
				// current tab unchanged.
				switch (checkedId) {
				case R.id.tab_item_home:
					mHost.setCurrentTabByTag("HOME");
					break;
				case R.id.tab_item_nearby:
					mHost.setCurrentTabByTag("NEAR");
					break;
				case R.id.tab_item_sort:
					mHost.setCurrentTabByTag("SORT");
					break;
				case R.id.tab_item_more:
					mHost.setCurrentTabByTag("MORE");
					break;
				}
			}

		});

	}

	/**
	 * 获取标签对应的id
	 */
	public int getId(String tag) {
		// Reverses the listener's mapping from tag to radio id; for example "SORT" gives
		// tab_item_sort. Any tag outside the four yields -1.
		return tag.equals("HOME") ? R.id.tab_item_home
				: tag.equals("NEAR") ? R.id.tab_item_nearby
						: tag.equals("SORT") ? R.id.tab_item_sort
								: tag.equals("MORE") ? R.id.tab_item_more : -1;
	}

}
