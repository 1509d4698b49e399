/*
 * Stand-in for the PermissionsHelper library (not served by any registry): checks the permissions,
 * asks for the missing ones, and tells the listener how the user answered.
 */
package didikee.com.permissionshelper;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class PermissionsHelper {
	private static final int REQUEST_CODE = 0x505;
	private Activity mActivity;
	private String[] mPermissions;
	private onAllNeedPermissionsGrantedListener mListener;

	public PermissionsHelper(Activity activity, String[] permissions, boolean forceAccepting) {
		mActivity = activity;
		mPermissions = permissions;
	}

	public boolean checkAllPermissions(String[] permissions) {
		for (String permission : permissions) {
			if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public void startRequestNeedPermissions() {
		List<String> missing = new ArrayList<String>();
		for (String permission : mPermissions) {
			if (!checkAllPermissions(new String[]{permission})) {
				missing.add(permission);
			}
		}
		mActivity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
	}

	public void setonAllNeedPermissionsGrantedListener(onAllNeedPermissionsGrantedListener listener) {
		mListener = listener;
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CODE || mListener == null) {
			return;
		}
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				if (mActivity.shouldShowRequestPermissionRationale(permissions[i])) {
					mListener.onPermissionsDenied();
				} else {
					mListener.hasLockForever();
				}
				return;
			}
		}
		mListener.onAllNeedPermissionsGranted();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onDestroy() {
		mListener = null;
	}

	public interface onAllNeedPermissionsGrantedListener {
		void onAllNeedPermissionsGranted();

		void onPermissionsDenied();

		void hasLockForever();

		void onBeforeRequestFinalPermissions(PermissionsHelper helper);
	}
}
