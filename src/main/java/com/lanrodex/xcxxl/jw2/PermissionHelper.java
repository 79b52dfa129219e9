/*
 * Requests three runtime permissions one at a time through the host activity and reports
 * completion to a single listener. applyPermissions asks for the first permission not yet granted,
 * in declared order. The activity must forward onRequestPermissionsResult and onActivityResult
 * here. These either show an explanation dialog that asks again, offer the app settings screen, or
 * call onAfterApplyAllPermission once everything is granted or the user stops. The model array
 * built in the constructor is the shared state that the checks and lookups walk.
 */
package com.lanrodex.xcxxl.jw2;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

/**
 * 权限帮助封装类
 */
public class PermissionHelper {

	/**
	 * Each request code marks which permission a result belongs to. onRequestPermissionsResult
	 * handles only the three codes used in the model array.
	 */
	private static final int ACCESS_FINE_LOCATION_CODE = 102;
	private static final int WRITE_EXTERNAL_STORAGE_CODE = 100;
	private static final int READ_PHONE_STATE_CODE = 101;
	/**
	 * The constructor and the settings-dialog branch compare this to a fixed value to choose
	 * between two sets of wording.
	 */
	public final String CHANNEL="xiaomi";
	private static final int GET_ACCOUNTS_CODE = 103;
	
	//打开应用设置界面的请求码
	private static final int REQUEST_OPEN_APPLICATION_SETTINGS_CODE = 12345;
	
	private static final String TAG = "PermissionHelper";
	/**
	 * The host activity, used for checks, requests, dialogs and starting the settings screen; it
	 * must be the activity that forwards results here.
	 */
	private Activity mActivity = null;
	private OnApplyPermissionListener mOnApplyPermissionListener = null;

	/**
	 * Each model copies this text when it is built, so reassigning these fields after construction
	 * does not change what the dialogs show.
	 */
	private String strPhoneStateMsg="游戏需要电话权限获取必要的标识信息";
	private String strExternalMsg="需要您允许游戏获得读写存储权限，以方便临时保存一些游戏数据";
	private String strLocationMsg="需要读取位置的权限用来参数游戏活动";
	
	//android 申请的权限列表
	private PermissionModel[] mPermissionModels=null;
	
	public PermissionHelper(Activity activity) {
		this.mActivity = activity;
		// The wording is swapped before the model array is built, because each model captures the
		// message string at that point.
		if(CHANNEL.equals("huaweired")){	
			strPhoneStateMsg="应用需要电话权限获取必要的标识信息";
			strExternalMsg="需要您允许应用获得读写存储权限，以方便临时保存一些应用数据";
			strLocationMsg="需要读取位置的权限用来参与活动";
		}
		
		//声明要申请的权限
		mPermissionModels = new PermissionModel[]{
				new PermissionModel("电话",Manifest.permission.READ_PHONE_STATE,strPhoneStateMsg, PermissionHelper.READ_PHONE_STATE_CODE),
				new PermissionModel("存储空间", Manifest.permission.WRITE_EXTERNAL_STORAGE,strExternalMsg,PermissionHelper.WRITE_EXTERNAL_STORAGE_CODE),
				new PermissionModel("位置", Manifest.permission.ACCESS_FINE_LOCATION, strLocationMsg, PermissionHelper.ACCESS_FINE_LOCATION_CODE)
		};
	}

	/**
	 * Holds one completion callback; a later call replaces the earlier one.
	 */
	public void setOnApplyPermissionListener(OnApplyPermissionListener listener) {
		this.mOnApplyPermissionListener = listener;
	}

	/**
	 * 申请权限
	 */
	public void applyPermissions() {
		try {
			// Checks run in the order phone, storage, location, and the loop returns at the first
			// missing one. Each round trip therefore raises at most one system dialog: with phone
			// granted and storage missing, only storage is requested and location waits for the
			// next call.
			for(PermissionModel item:mPermissionModels){
				int permission = ContextCompat.checkSelfPermission(mActivity, item.permission);
				if (permission != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(mActivity, new String[] {item.permission}, item.requestCode);
					return;
				}
			}
			// Reached only when all three permissions are already granted.
			if (mOnApplyPermissionListener != null) {
				mOnApplyPermissionListener.onAfterApplyAllPermission();
			}
		} catch (Throwable e) {
			// Any exception is logged and swallowed, and the listener is not called on that path.
			Log.e(TAG, "", e);
		}
	}

	/**
	 * 将申请权限的结果返回给PermissionHelper处理
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Result codes other than the three permission codes are ignored.
		switch (requestCode) {
			case WRITE_EXTERNAL_STORAGE_CODE:
			case READ_PHONE_STATE_CODE:
			case ACCESS_FINE_LOCATION_CODE:
				// Only a first result that is present and denied takes the dialog path; a null or
				// empty result array falls to the recheck branch below.
				if (grantResults != null && grantResults.length >= 1 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
					// The platform returns true when the user denied earlier without choosing not
					// to be asked again, and false after a permanent denial.
					boolean b = ActivityCompat.shouldShowRequestPermissionRationale(mActivity, permissions[0]);
					if (b) {
						// The rationale dialog's only button runs applyPermissions again, which
						// re-requests the first permission still missing.
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
							.setTitle("权限申请")
							.setMessage(findPermissionExplain(permissions[0]))
							.setPositiveButton("确定", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									applyPermissions();
								}
							});
						// Not cancelable, so the user must press a button to move the flow on.
						builder.setCancelable(false);
						builder.show();
					} else {
						String chanelTmp="权限，以正常使用本游戏";
						if(CHANNEL.equals("huaweired")){	
							chanelTmp="权限，以正常使用本应用";
						}
						
						// Going to settings returns through onActivityResult with the settings
						// request code. Cancel reports completion even though the permission is
						// still missing.
						AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
							.setTitle("权限申请")
							.setMessage("请开启" + findPermissionName(permissions[0]) + chanelTmp)
							.setPositiveButton("去设置", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									//跳转到应用设置界面手动开启权限
									openApplicationSettings(REQUEST_OPEN_APPLICATION_SETTINGS_CODE);
								}
							}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									mOnApplyPermissionListener.onAfterApplyAllPermission();
								}
							});
						builder.setCancelable(false);
						builder.show();
					}
				} else {
					// A grant either ends the flow or moves on to the next missing permission.
					if(isAllRequestedPermissionGranted()){
						if (mOnApplyPermissionListener != null) {
							mOnApplyPermissionListener.onAfterApplyAllPermission();
						}
					}else{
						this.applyPermissions();
					}
				}
				break;
		}
	}

	/**
	 * The activity must forward this. After returning from settings, the listener is called
	 * whether or not the permissions were granted, so the flow always goes on.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if ((requestCode == REQUEST_OPEN_APPLICATION_SETTINGS_CODE)) {
			if(isAllRequestedPermissionGranted()){
				if (mOnApplyPermissionListener != null) {
					mOnApplyPermissionListener.onAfterApplyAllPermission();
				}
			}else{
				//未授予权限,仍允许玩家进入游戏
				mOnApplyPermissionListener.onAfterApplyAllPermission();
			}
		}
	}
	
	/**
	 * 应用现在是否已拥有认为有必要的全部权限
	 */
	public boolean isAllRequestedPermissionGranted(){
		// Returns false at the first permission not granted, checking in array order.
		for(PermissionModel item:mPermissionModels){
			if (ContextCompat.checkSelfPermission(mActivity, item.permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	/**
     * 跳转到应用程序信息界面
	 * @param requestCode 请求码
     */
    private boolean openApplicationSettings(int requestCode) {
        try {
            // The package: URI makes the app details screen open for this app specifically.
            Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS", Uri.parse("package:" + mActivity.getPackageName()));
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            // The result comes back to the activity's onActivityResult carrying this request code.
            mActivity.startActivityForResult(intent, requestCode);
            return true;
        } catch (Throwable e) {
			Log.e(TAG, "", e);
		}
        // Reached only when starting the settings screen threw.
        return false;
    }

	/**
	 * Linear search by permission string; the first match wins, and null comes back when no model
	 * matches.
	 */
	private String findPermissionExplain(String permission) {
		String ret = null;
		if (mPermissionModels != null) {
			for (PermissionModel item : mPermissionModels) {
				if (item != null && item.permission != null && item.permission.equals(permission)) {
					ret = item.explain;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Same search as findPermissionExplain, but returns the display name used in the settings
	 * prompt.
	 */
	private String findPermissionName(String permission) {
		String ret = null;
		if (mPermissionModels != null) {
			for (PermissionModel item : mPermissionModels) {
				if (item != null && item.permission != null && item.permission.equals(permission)) {
					ret = item.name;
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * 需申请的权限项数据类
	 */
	private static class PermissionModel {
		/**
		 * The name appears in the settings prompt, the explain text in the rationale dialog, and
		 * requestCode tags the system request.
		 */
		public String name;
		public String permission;
		public String explain;
		public int requestCode;

		public PermissionModel(String name, String permission, String explain, int requestCode) {
			this.name = name;
			this.permission = permission;
			this.explain = explain;
			this.requestCode = requestCode;
		}
	}

	/**
	 * 申请权限事件回调
	 */
	public interface OnApplyPermissionListener {
		/**
		 * 申请权限事件完成回调
		 */
		void onAfterApplyAllPermission();
	}
}
