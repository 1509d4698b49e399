/*
 * Launches AppActivity under Robolectric with simulated device data and permission answers, then
 * replays text commands and collects what each one produces. call splits a line on " | " and
 * handles click, link, battery, signal, clip, wake, wechat and sdk itself. Anything else goes to
 * invoke, which reflects into a class found in PACKAGES. After each step, settle pumps the main
 * looper until new threads finish, and report turns started intents, Lua bridge calls, toasts, new
 * dialogs, finished activities and web view pages into lines in out. An exit from the test thread
 * becomes a SecurityException, and exited then stops further replay.
 */
package com.cxhy.jjbyd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.telmerex.paysdk.payfor;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.X5WebView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * Plays the part of the game's Lua scripts, the engine and the user under Robolectric: starts the game
 * as its manifest declares it, then makes the calls of the file -Dcalls=FILE, one a line, as the
 * Lua-Java bridge would, and prints what comes back. README.md lists the forms of a line.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	/**
	 * find tries these packages in order, and the first one that has the class wins.
	 */
	private static final String[] PACKAGES = {"com.telmerex.yoloFishing.", "org.cocos2dx.lua.", "com.telmerex.webview."};
	private ActivityController<AppActivity> game;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Holds the game first, then each activity that report builds from a started intent.
	 */
	private final List<Activity> activities = new ArrayList<>();
	/**
	 * Activities already reported as finishing, so each "finished:" line prints once.
	 */
	private final List<Activity> finished = new ArrayList<>();
	/**
	 * The last page string reported for each X5WebView, so a web view prints again only when its
	 * URL or visibility changes.
	 */
	private final Map<View, String> pages = new HashMap<>();
	/**
	 * call replaces this list at each step, while launch appends to the list made at construction.
	 */
	private List<String> out = new ArrayList<>();
	private X5WebView lastWebView;
	private Dialog dialog;
	/**
	 * The threads that existed before the step; busy ignores these.
	 */
	private Set<Thread> threads;
	/**
	 * Holds the toast count already reported. If several toasts appear in one step, only the
	 * latest is printed.
	 */
	private int toasts;
	/**
	 * Index of the next Cocos2dxLuaJavaBridge.calls entry not yet copied into out.
	 */
	private int luaCalls;
	private boolean exited;

	/**
	 * Blank lines and lines starting with # are skipped, and -Ddeny defaults to denying nothing.
	 */
	@Test
	public void start() throws Exception {
		launch(System.getProperty("deny", ""));
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			if (!exited && !line.isBlank() && !line.startsWith("#")) {
				call(line);
			}
		}
	}

	/** Starts the game; the user grants the permissions it asks for, but for those named in denied. */
	public List<String> launch(String denied) throws Exception {
		// Only exits from this thread are blocked; checkExit returns normally for exits from any
		// other thread.
		final Thread gameThread = Thread.currentThread();
		// Every permission check is allowed, and exit becomes a SecurityException carrying "exit
		// N", which call catches.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				if (Thread.currentThread() == gameThread) {
					throw new SecurityException("exit " + status);
				}
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		// this device's ids, which it keeps from apps not granted to read the phone state
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("867530912345678");
		shadowOf(phone).setSubscriberId("460001234567890");
		// A plain substring test on denied decides the shadow's phone-read permission.
		shadowOf(phone).setReadPhoneStatePermission(!denied.contains("READ_PHONE_STATE"));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// the device's player knows a WAV file's length, and refuses what is not audio
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// Duration in ms is frames*1000/frameRate, so 12000 frames at 8000 Hz gives 1500.
			try (AudioInputStream in = AudioSystem.getAudioInputStream(new File((String) ReflectionHelpers.getField(source, "dataSource")))) {
				return new ShadowMediaPlayer.MediaInfo((int) (in.getFrameLength() * 1000 / in.getFormat().getFrameRate()), 0);
			} catch (Exception e) {
				return null;
			}
		});
		// setup() runs the full start-up, so a permission request made in onCreate is already
		// recorded when the next lines read it.
		game = Robolectric.buildActivity(AppActivity.class).setup();
		activities.add(game.get());
		ShadowActivity.PermissionsRequest asked = shadowOf(game.get()).getLastRequestedPermission();
		if (asked != null) {
			int[] answers = new int[asked.requestedPermissions.length];
			for (int i = 0; i < answers.length; i++) {
				String permission = asked.requestedPermissions[i];
				// Matching uses the last dotted segment, so READ_PHONE_STATE matches
				// android.permission.READ_PHONE_STATE.
				if (denied.contains(permission.substring(permission.lastIndexOf('.') + 1))) {
					answers[i] = PackageManager.PERMISSION_DENIED;
				} else {
					// Granted entries stay 0 in answers, which equals PERMISSION_GRANTED.
					shadowOf(app).grantPermissions(permission);
				}
			}
			game.get().onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, answers);
		}
		// The snapshot is taken after start-up, so settle does not wait for threads spawned during
		// the launch.
		threads = Thread.getAllStackTraces().keySet();
		return settle();
	}

	/** Makes one call of a calls file and returns what it printed. */
	public List<String> call(String line) throws Exception {
		out = new ArrayList<>();
		threads = Thread.getAllStackTraces().keySet();
		System.out.println("> " + line);
		// A limit of -1 keeps trailing empty fields, so the argument count stays right.
		String[] field = line.split(" \\| ", -1);
		for (int i = 0; i < field.length; i++) {
			field[i] = field[i].equals("\"\"") ? "" : field[i];
		}
		// The first field splits once, so word[1] keeps its spaces, as in "clip 邀请码 ABC".
		String[] word = field[0].split(" ", 2);
		try {
			switch (word[0]) {
				case "click":
					// A button is clicked only while the last reported dialog is still showing and
					// its label matches; otherwise the click does nothing.
					for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
						Button button = ((AlertDialog) dialog).getButton(which);
						if (button != null && dialog.isShowing() && button.getText().toString().equals(word[1])) {
							button.performClick();
						}
					}
					break;
				case "link":
					// lastWebView is the X5WebView whose page was reported most recently, and its
					// inner platform WebView's shadow holds the client.
					android.webkit.WebView view = (android.webkit.WebView) lastWebView.getView();
					shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, word[1]);
					break;
				case "battery":
					app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", Integer.parseInt(word[1])));
					break;
				case "signal":
					// a GSM signal of N in asu, as a dBm value
					CellSignalStrengthGsm gsm = new CellSignalStrengthGsm(2 * Integer.parseInt(word[1]) - 113, 0, Integer.MAX_VALUE);
					shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(new SignalStrength(
							new CellSignalStrengthCdma(), gsm, new CellSignalStrengthWcdma(), new CellSignalStrengthTdscdma(),
							new CellSignalStrengthLte(), new CellSignalStrengthNr()));
					break;
				case "clip":
					((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", word[1]));
					// Losing and regaining window focus is what makes the activity read the
					// clipboard again.
					game.windowFocusChanged(false).windowFocusChanged(true);
					break;
				case "wake":
					// The link is delivered as a new intent to the running activity.
					game.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(word[1])));
					break;
				case "wechat":
					// WeChat answers as it does: to this app's wxapi activity, with its token
					BaseResp answer = word[1].equals("pay") ? new PayResp() : new SendAuth.Resp();
					// Fields 1 to 3 are the error code, the error string, and then either the pay
					// extData or the auth code.
					answer.errCode = Integer.parseInt(field[1]);
					answer.errStr = field[2];
					if (answer instanceof PayResp) {
						((PayResp) answer).extData = field[3];
					} else {
						((SendAuth.Resp) answer).code = field[3];
					}
					MMessageActV2.Args args = new MMessageActV2.Args();
					args.bundle = new Bundle();
					answer.toBundle(args.bundle);
					args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
					args.targetPkgName = app.getPackageName();
					args.targetClassName = app.getPackageName() + (answer instanceof PayResp ? ".wxapi.WXPayEntryActivity" : ".wxapi.WXEntryActivity");
					args.content = "weixin://sendresp?appid=" + payfor.WX_APP_ID;
					MMessageActV2.send(app, args);
					break;
				case "sdk":
					// Code that branches on SDK_INT sees this value from now on.
					ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Integer.parseInt(word[1]));
					break;
				default:
					invoke(field);
			}
			return settle();
		} catch (SecurityException e) {
			exited = true;
			print(e.getMessage());
			return out;
		}
	}

	/**
	 * Each public method with the given name is tried in turn, with at reset for each one. An
	 * instance method first builds an object from the first public constructor, which consumes
	 * fields. The first method whose parameter count equals the remaining fields is invoked.
	 */
	private void invoke(String[] field) throws Exception {
		int dot = field[0].lastIndexOf('.');
		Class<?> c = find(field[0].substring(0, dot));
		for (Method m : c.getMethods()) {
			if (!m.getName().equals(field[0].substring(dot + 1))) {
				continue;
			}
			int at = 1;
			Object target = null;
			if (!Modifier.isStatic(m.getModifiers())) {
				// an object the scripts of a web page are handed: its constructor takes the activity, then the next fields
				Constructor<?> make = c.getConstructors()[0];
				Object[] made = new Object[make.getParameterCount()];
				for (int i = 0; i < made.length; i++) {
					made[i] = make.getParameterTypes()[i] == AppActivity.class ? game.get() : arg(make.getParameterTypes()[i], field[at++]);
				}
				target = make.newInstance(made);
			}
			if (m.getParameterCount() != field.length - at) {
				continue;
			}
			Object[] args = new Object[m.getParameterCount()];
			for (int i = 0; i < args.length; i++) {
				args[i] = arg(m.getParameterTypes()[i], field[at + i]);
			}
			try {
				Object answer = m.invoke(target, args);
				// Void methods print nothing here; their effects show up through report.
				if (m.getReturnType() != void.class) {
					print(field[0] + " -> " + answer);
				}
			} catch (InvocationTargetException e) {
				// An exit inside the call arrives wrapped, so it is unwrapped to reach the catch
				// in call.
				if (e.getCause() instanceof SecurityException) {
					throw (SecurityException) e.getCause();
				}
				print(field[0] + " threw " + e.getCause());
			}
			return;
		}
		// This is reached when no method of that name matches the field count.
		throw new IllegalArgumentException("no such call: " + String.join(" | ", field));
	}

	private static Class<?> find(String name) throws ClassNotFoundException {
		for (String pkg : PACKAGES) {
			try {
				return Class.forName(pkg + name);
			} catch (ClassNotFoundException e) {
				// next package
			}
		}
		throw new ClassNotFoundException(name);
	}

	private static Object arg(Class<?> type, String value) {
		// Only int parameters are converted; everything else is passed as the raw String.
		return type == int.class ? Integer.valueOf(value) : value;
	}

	/** Runs the main looper until the work set off, here and in the background, is done (10 s at most). */
	private List<String> settle() throws InterruptedException {
		// Any thread still running after 10 s is left behind, and the step reports what has
		// happened so far.
		long end = System.currentTimeMillis() + 10000;
		do {
			// This runs posted main-thread work, including runOnUiThread calls from background
			// threads, then sleeps so those threads can progress.
			shadowOf(Looper.getMainLooper()).runToEndOfTasks();
			Thread.sleep(10);
		} while (busy() && System.currentTimeMillis() < end);
		// A final pass picks up posts made just before the last busy check.
		shadowOf(Looper.getMainLooper()).runToEndOfTasks();
		report();
		return out;
	}

	private boolean busy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Only new non-daemon threads in the RUNNABLE state count, so waiting or sleeping
			// threads end the loop.
			if (!threads.contains(t) && !t.isDaemon() && t.getState() == Thread.State.RUNNABLE) {
				return true;
			}
		}
		return false;
	}

	private void report() {
		Intent started;
		// For an intent aimed at this package, the activity is built from that intent so it sees
		// the extras, and its own effects are reported too.
		while ((started = shadowOf(app).getNextStartedActivity()) != null) {
			print("started: " + started.toUri(0));
			if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
				try {
					Class<? extends Activity> c = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
					activities.add(Robolectric.buildActivity(c, started).setup().get());
					shadowOf(Looper.getMainLooper()).runToEndOfTasks();
				} catch (ClassNotFoundException e) {
					print("no such activity: " + started.getComponent());
				}
			}
		}
		while (luaCalls < Cocos2dxLuaJavaBridge.calls.size()) {
			out.add(Cocos2dxLuaJavaBridge.calls.get(luaCalls++));
		}
		if (ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			print("toast: " + ShadowToast.getTextOfLatestToast());
		}
		Dialog latest = ShadowDialog.getLatestDialog();
		// A dialog is printed only if it is new and still showing, and it then becomes the target
		// of click.
		if (latest != dialog && latest != null && latest.isShowing()) {
			dialog = latest;
			String text = "dialog: ";
			if (latest instanceof AlertDialog) {
				ShadowAlertDialog shadow = shadowOf((AlertDialog) latest);
				text += shadow.getTitle() + " / " + shadow.getMessage();
			}
			print(text);
		}
		for (Activity activity : activities) {
			if (activity.isFinishing() && !finished.contains(activity)) {
				finished.add(activity);
				print("finished: " + activity.getClass().getSimpleName());
			}
			reportWebViews(activity.getWindow().getDecorView());
		}
	}

	private void reportWebViews(View view) {
		if (view instanceof X5WebView) {
			X5WebView web = (X5WebView) view;
			String page = shadowOf((android.webkit.WebView) web.getView()).getLastLoadedUrl()
					+ (web.getVisibility() == View.VISIBLE ? "" : " (hidden)");
			// put returns the previous page, so this prints on first sight or on a change such as
			// a page becoming hidden.
			if (!page.equals(pages.put(web, page))) {
				lastWebView = web;
				print("web view: " + page);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				reportWebViews(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private void print(String line) {
		System.out.println(line);
		out.add(line);
	}
}
