package com.daldelor.mobilecrm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import com.daldelor.mobilecrm.ui.view.form.CrmDetailView;

import com.daldelor.mobilecrm.ui.newmain.SplashScreenFragmentContainerActivity;
import com.daldelor.raf.util.CodeUtil;
import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import androidx.test.platform.app.InstrumentationRegistry;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import crmserver.CrmServer;
import crmserver.Store;

/** Drives the app as a user would: starts screens, follows the screens they open, clicks, types, reads. */
public final class Screens {

    public static <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T launch(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Hands the result of the finished screen back to the screen that opened it. */
    public static void result(Activity opener, Activity opened) {
        if (!opened.isFinishing()) throw new AssertionError(opened + " is not finished");
        shadowOf(opener).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
        ShadowLooper.idleMainLooper();
    }

    /** Back on the screen after the one it opened closes: it stopped while covered and starts again. */
    public static void backTo(Activity activity) {
        Instrumentation i = InstrumentationRegistry.getInstrumentation();
        i.callActivityOnPause(activity);
        i.callActivityOnStop(activity);
        i.callActivityOnRestart(activity);
        i.callActivityOnStart(activity);
        i.callActivityOnResume(activity);
        ShadowLooper.idleMainLooper();
    }

    /** The screen the app started last, started as Android would start it. */
    @SuppressWarnings("unchecked")
    public static Activity next() throws Exception {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return launch((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    public static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    public static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Taps the link inside a text. */
    public static void clickLink(TextView text) {
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
        ShadowLooper.idleMainLooper();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    /** The texts shown on the screen, one per line. */
    public static String texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    /** The texts shown in the view and the views inside it, one per line. */
    public static String texts(View view) {
        List<String> texts = new ArrayList<String>();
        collect(view, texts);
        return String.join("\n", texts);
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Runs the main looper until done holds, e.g. until the stand-in's reply has been shown. */
    public static void await(Callable<Boolean> done) throws Exception {
        StandIn.await(done);
    }

    /** Runs the main looper until the screen shows the text. */
    public static void awaitText(final Activity activity, final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() { return texts(activity).contains(text); }
        });
    }

    /** The first shown text view whose text is the text, or null. */
    public static View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view and all views inside it of the type. */
    public static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> out = new ArrayList<T>();
        if (type.isInstance(view)) {
            out.add(type.cast(view));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(find(((ViewGroup) view).getChildAt(i), type));
            }
        }
        return out;
    }

    /** Taps the entry showing the text, once shown: the nearest view around it that takes clicks, or the list row it is in. */
    public static void tap(Activity activity, String text) throws Exception {
        tap(activity.getWindow().getDecorView(), text);
    }

    /** Taps the entry showing the text inside root, once shown, as tap(Activity, String) does. */
    public static void tap(final View root, final String text) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() { return findText(root, text) != null; }
        });
        View view = findText(root, text);
        while (!view.hasOnClickListeners()) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                list.performItemClick(view, list.getPositionForView(view), 0);
                ShadowLooper.idleMainLooper();
                return;
            }
            view = (View) view.getParent();
        }
        click(view);
    }

    /** The view with the id that is on screen (each tab of home has its own title bar), or null. */
    public static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types into the edit line of a form item. */
    public static void fill(Activity activity, int form, String key, String text) {
        View item = ((CrmDetailView) activity.findViewById(form)).getItem(key).getView();
        find(item, EditText.class).get(0).setText(text);
    }

    /** A small picture file of the name in the app's cache folder; returns its path. */
    public static String photo(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f.getAbsolutePath();
    }

    /** Taps the add cell of the photo grid, picks 相册 and lets the album hand back the named pictures. */
    public static void photos(Activity activity, String... names) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ArrayList<String> paths = new ArrayList<String>();
        for (String name : names) {
            paths.add(photo(name));
        }
        for (View add : find(activity.findViewById(R.id.selectImageGridView), View.class)) {
            if (add.getId() == R.id.addImageButton && add.isShown()) {
                click(add);
                break;
            }
        }
        click(ShadowDialog.getLatestDialog().findViewById(R.id.choose_img));
        Intent album = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().putStringArrayListExtra("photopath", paths));
        ShadowLooper.idleMainLooper();
    }

    /** Logs in on the login screen reached from the launcher, as a user would; returns the screen it opens. */
    public static Activity login(String phone, String password) throws Exception {
        Activity launcher = launch(SplashScreenFragmentContainerActivity.class);
        clickLink((TextView) launcher.findViewById(R.id.textview_login));
        final Activity login = next();
        type(login, R.id.accountEditText, phone);
        type(login, R.id.passwordEditText, password);
        click(login, R.id.registerColorBlockButton);
        await(new Callable<Boolean>() {
            public Boolean call() { return login.isFinishing(); }
        });
        return next();
    }

    /** A company whose admin (a boss) is registered on the stand-in; returns the admin's server row. */
    public static Map<String, Object> registerCompany(String phone, String name, String password) throws Exception {
        CrmServer.Req code = new CrmServer.Req();
        code.p = CrmServer.map("telphone", phone, "itemValue", "authcodeRegister");
        StandIn.SERVER.call("/system/get-authcode", code);
        CrmServer.Req create = new CrmServer.Req();
        create.p = CrmServer.map("companyName", name + "的公司", "adminName", name, "adminTelphone", phone,
                "adminPassword", CodeUtil.md5(password), "authCode",
                StandIn.SERVER.store("authcode").where("telphone", phone).get(0).get("code"));
        return StandIn.SERVER.call("/base/company/create-company-account", create);
    }

    /** A member of the boss's company with the given role and leader, password secret1; returns the member's server row. */
    public static Map<String, Object> member(Map<String, Object> boss, String phone, String name, String role, Object leaderId) throws Exception {
        CrmServer.Req r = new CrmServer.Req();
        r.p = CrmServer.map("companyId", boss.get("companyId"), "userName", name, "telphone", phone, "roleCode", role, "leaderId", leaderId,
                "password", CodeUtil.md5("secret1"), "status", 1);
        return StandIn.SERVER.store("sys_user").need(Store.lng(StandIn.SERVER.call("/base/user/add-user", r).get("tid")));
    }
}
