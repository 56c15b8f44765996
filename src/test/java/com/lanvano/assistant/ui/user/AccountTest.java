/*
 * Exercises the broker account screens end to end. Each test registers a broker on the backend
 * that AppHost.backend() starts, logs in through AppHost and walks the screens by clicking views.
 * It then checks both the screen text and the broker or account records held by StartApi and
 * UserApi. The helpers wait for the app rather than for fixed times: settle() runs it until the
 * AsyncTask pool is idle, tap() until a new toast appears, open() until a given activity is on
 * top. Every helper that reads or clicks a view looks it up on host.top(), so it acts on whatever
 * activity is in front at that moment.
 */
package com.lanvano.assistant.ui.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.taldeno.core.adapter.BaseListAdapter;
import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.sop.bean.Share;
import cn.taldeno.core.view.HeadNavigateView;
import cn.taldeno.core.view.pulltorefresh.PullToRefreshListView;
import cn.taldeno.core.view.wheel.widget.WheelView;

import com.lanvano.assistant.AppHost;
import com.lanvano.assistant.LoginActivity;
import com.lanvano.assistant.MenuActivity;
import com.lanvano.assistant.R;
import com.lanvano.assistant.api.HttpApi;
import com.lanvano.assistant.application.FyApplication;
import com.lanvano.assistant.model.CardInfo;
import com.lanvano.assistant.model.Money;
import com.lanvano.assistant.ui.house.AblumFullScreenActivity;
import com.lanvano.assistant.ui.im.IMUserInfoActivity;
import com.lanvano.assistant.ui.me.SettingActivity;
import com.lanvano.assistant.ui.me.ShareAppActivity;
import com.lanvano.assistant.ui.me.ValidateActivity;
import com.lanvano.assistant.ui.web.CommonWebActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import stub.backend.StartApi;
import stub.backend.UserApi;

/** The account screens (A1-A16) against the backend stand-in, from the data tab after a login. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	/**
	 * Counter shared by the tests of a class run, bumped before each new broker or phone number so
	 * usernames differ; for n = 1, broker() makes the username 13500001001.
	 */
	private static int n;
	/**
	 * JUnit makes a new instance per test, so each test drives its own AppHost.
	 */
	private final AppHost host = new AppHost();

	@BeforeClass
	public static void backend() {
		// Starts the backend once, before any test in the class.
		AppHost.backend();
	}

	/** A new broker of the server with a brand and a store. */
	private static StartApi.Broker broker() {
		StartApi.Broker b = StartApi.addBroker("1350000" + (1000 + ++n), "secret1", "王" + n);
		b.agency = "链居地产";
		b.agencyId = "1";
		// The store id is taken from the first store listed for brand 1 in UserApi.STORES, so the
		// broker's brand and store agree with what the server lists.
		b.storeId = String.valueOf(UserApi.STORES.get("1").get(0).get("id"));
		b.store = "新街口店";
		return b;
	}

	private StartApi.Broker login() {
		return login(broker());
	}

	/** Logs the broker in from the app's start: the data tab on top. */
	private StartApi.Broker login(StartApi.Broker b) {
		host.login(b.username, "secret1");
		// Waits for the data tab's background loads, so the broker's details are on screen when
		// login returns.
		settle();
		return b;
	}

	private UserApi.Account account(StartApi.Broker b) {
		return UserApi.account(b);
	}

	private void type(int id, String text) {
		((EditText) host.top().findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) host.top().findViewById(id)).getText().toString();
	}

	/**
	 * Clicks the view with the given id on the top activity and returns the activity of class next
	 * that host.runUntil waits for.
	 */
	private <T extends Activity> T open(int id, Class<T> next) {
		host.top().findViewById(id).performClick();
		return host.runUntil(next);
	}

	private <T extends Activity> T openRight(Class<T> next) {
		((HeadNavigateView) host.top().findViewById(R.id.head_view)).getBtn_right().performClick();
		return host.runUntil(next);
	}

	/** Clicks the view and runs the app until a toast shows; gives its text. */
	private String tap(View v) {
		// Counts toasts before the click, so a toast shown earlier is not taken for the answer.
		int shown = ShadowToast.shownToastCount();
		v.performClick();
		// Runs in steps of 100 for at most 300 rounds; if no new toast appears by then, the text
		// returned is that of the latest earlier toast, so an assertion on it fails instead of
		// hanging.
		for (int i = 0; i < 300 && ShadowToast.shownToastCount() == shown; i++) {
			host.run(100);
		}
		return ShadowToast.getTextOfLatestToast();
	}

	private String tap(int id) {
		return tap(host.top().findViewById(id));
	}

	private void click(int id) {
		host.top().findViewById(id).performClick();
		settle();
	}

	/** Runs the app until its background tasks are done and their results are shown. */
	private void settle() {
		// AsyncTask's shared executor is a ThreadPoolExecutor on Android, which exposes its active
		// count and queue.
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		// Stops after three rounds in a row with no active task and an empty queue, so a task
		// started from another task's result is still waited for; any busy round resets idle to 0,
		// and 300 rounds cap the wait.
		for (int i = 0, idle = 0; i < 300 && idle < 3; i++) {
			host.run(100);
			idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() ? idle + 1 : 0;
		}
	}

	private ListView list() {
		// The id names a PullToRefreshListView; the rows live in the ListView it wraps.
		return ((PullToRefreshListView) host.top().findViewById(R.id.list)).getRefreshableView();
	}

	private BaseListAdapter<?> rows() {
		ListAdapter a = list().getAdapter();
		// With header or footer views the list wraps the app's adapter in a HeaderViewListAdapter;
		// unwrapping it gives counts and items without the header rows.
		return (BaseListAdapter<?>) (a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a);
	}

	/** Shows the web page the right header button opens; gives its address. */
	private String rulesPage() {
		// The address comes from the started intent's extra, so the page itself need not load.
		String url = openRight(CommonWebActivity.class).getIntent().getStringExtra(CommonWebActivity.INTENT_URL);
		// Finishes the web screen and runs the app so the screen that opened it is back on top for
		// later lookups.
		host.top().finish();
		host.run(200);
		return url;
	}

	/** Picks item i on the wheel dialog that shows and confirms it. */
	private void wheel(int i) {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The WheelView is searched for in the dialog's decor view, as the helper has no id to
		// look it up by.
		WheelView w = find(d.getWindow().getDecorView());
		w.setValue(i);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Gives the confirm handler time to update the screen before the test reads it.
		host.run(200);
	}

	/**
	 * Depth-first search returning the first WheelView found, or null when the tree has none; a
	 * view that is not a ViewGroup ends the loop at once.
	 */
	private static WheelView find(View v) {
		if (v instanceof WheelView) {
			return (WheelView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			WheelView w = find(((ViewGroup) v).getChildAt(i));
			if (w != null) {
				return w;
			}
		}
		return null;
	}

	/** A picture file as a camera or gallery leaves it. */
	private static File picture(File f) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		// Writes a short text so the file exists and has content.
		out.write("a picture".getBytes());
		out.close();
		return f;
	}

	private void pickFromGallery(Activity a) throws Exception {
		pickFromGallery(a, MediaStore.Images.Media.DATA);
	}

	/** Answers the screen's gallery request (taken from the photo popup) with a picture whose path is in column. */
	private void pickFromGallery(Activity a, String column) throws Exception {
		// Clicking the popup's pick button starts the gallery request for result that result()
		// answers below.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_pick_photo).performClick();
		File f = picture(File.createTempFile("gallery", ".jpg"));
		Uri uri = Uri.parse("content://gallery.test/images/" + f.getName());
		RoboCursor c = new RoboCursor();
		// The cursor has the single column named by column, holding the file path; a10 passes
		// DISPLAY_NAME to give the screen no path column.
		c.setColumnNames(Arrays.asList(column));
		c.setResults(new Object[][] { { f.getPath() } });
		ShadowContentResolver r = shadowOf(a.getContentResolver());
		r.setCursor(uri, c);
		// The same URI also yields the file's bytes, for code that reads the stream instead of the
		// path.
		r.registerInputStream(uri, new FileInputStream(f));
		result(a, new Intent().setData(uri));
	}

	private void result(Activity a, Intent data) {
		ShadowActivity s = shadowOf(a);
		// Answers the request the activity most recently started for result with RESULT_OK and
		// data, then waits for the work that result triggers.
		s.receiveResult(s.getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
		settle();
	}

	@Test
	public void a1DataTabShowsTheBrokerAndOpensTheAvatarFullScreen() {
		StartApi.Broker b = broker();
		// Gives the broker an avatar address before login so the data tab has a picture to open
		// full screen.
		b.pic2 = System.getProperty("assistant.base") + "/broker/pic.do?id=0";
		login(b);
		assertEquals(b.name, text(R.id.name));
		// The company line is the brand and store set in broker(), joined by a space.
		assertEquals("链居地产 新街口店", text(R.id.tv_company_positiotn));
		Activity pics = open(R.id.head, AblumFullScreenActivity.class);
		assertEquals(Arrays.asList(b.pic2), pics.getIntent().getStringArrayListExtra("pic_list"));
	}

	@Test
	public void a2ProfileEditIsSavedOnTheServer() {
		StartApi.Broker b = login();
		open(R.id.info_layout, UserInfoActivity.class);
		assertEquals(b.username, text(R.id.user_phone));
		type(R.id.user_realname, "");
		// An empty real name is refused before the edit is saved.
		assertEquals("请填写真实姓名", tap(R.id.user_add_but));
		type(R.id.user_realname, "王二");
		click(R.id.user_sex_but);
		// Picks the second item of the sex wheel; the store wheel below is set the same way.
		wheel(1);
		click(R.id.user_store_but);
		wheel(1);
		assertEquals("用户信息修改成功!", tap(R.id.user_add_but));
		// Checked on the server's broker record, so the edit must have gone through the backend,
		// not only onto the screen.
		assertEquals("王二 女 河西店", b.name + " " + b.sex + " " + b.store);
	}

	@Test
	public void a3MoneyRecordsComeFromTheServerByPageAndFilter() {
		StartApi.Broker b = broker();
		for (int i = 1; i <= 12; i++) {
			// Twelve salary rows with amounts 1 to 12; only the first two have status 1.
			account(b).salaries.add(StartApi.row("num", "" + i, "desc", "成交" + i, "addtime", UserApi.now(), "status", i <= 2 ? 1 : 2));
		}
		login(b);
		open(R.id.layout_account, UserMoneyActivity.class);
		settle();
		// The total is 1 + 2 + … + 12 = 78 and the undone amount is 1 + 2 = 3, the two status-1
		// rows.
		assertEquals("78元 3元", text(R.id.tv_allmoney) + " " + text(R.id.tv_undone_money));
		// Scrolling to the last visible row makes the pull-to-refresh list load the next page.
		ListView lv = list();
		((PullToRefreshListView) host.top().findViewById(R.id.list)).onScroll(lv, 0, lv.getCount(), lv.getCount());
		settle();
		// two pages of 10, newest first
		assertEquals(12, rows().getCount());
		// Newest first: the last added row, num 12, leads and num 1 ends the twelve.
		assertEquals("12 1", ((Money) rows().getItem(0)).getNum() + " " + ((Money) rows().getItem(11)).getNum());
		host.top().findViewById(R.id.radioTypeUndone).performClick();
		settle();
		// The undone filter keeps the two status-1 rows.
		assertEquals(2, rows().getCount());
		host.top().findViewById(R.id.radioTypeCash).performClick();
		settle();
		// No cash-out rows exist, so the empty message shows.
		assertEquals("您还没有任何提现记录哦!", text(R.id.tv_nodata));
	}

	@Test
	public void a4PointRecordsAndRules() {
		StartApi.Broker b = broker();
		// Two point rows with status 1 and 2; the out filter below keeps only the status-2 one.
		account(b).points.add(StartApi.row("num", "5", "desc", "报备客户", "addtime", UserApi.now(), "status", 1));
		account(b).points.add(StartApi.row("num", "2", "desc", "兑换礼品", "addtime", UserApi.now(), "status", 2));
		login(b);
		open(R.id.layout_integal, UserPointActivity.class);
		settle();
		assertEquals("5 3", text(R.id.tv_allpoint) + " " + text(R.id.tv_time_point));
		assertEquals(2, rows().getCount());
		host.top().findViewById(R.id.radioTypeOut).performClick();
		settle();
		assertEquals("兑换礼品", ((TextView) rows().getView(0, null, list()).findViewById(R.id.tv_content)).getText());
		assertEquals(1, rows().getCount());
		// The rules page address ends with the point-rule query.
		assertTrue(rulesPage().endsWith("c=rule&a=point"));
	}

	@Test
	public void a5CreditRecordsByRating() throws Exception {
		StartApi.Broker b = broker();
		for (int t = -1; t <= 1; t++) {
			// t = −1, 0, 1 gives the dates 2015-01-01, 01-02 and 01-03, parsed in the default time
			// zone and stored as seconds.
			long seconds = new SimpleDateFormat("yyyy-MM-dd").parse("2015-01-0" + (t + 2)).getTime() / 1000;
			// optype is t and opnum is 10t + 5, so the rows score −5, 5 and 15, which add to 15;
			// the row with optype −1 is the bad rating.
			account(b).credits.add(StartApi.row("optype", t, "opdesc", "带看", "opnum", "" + (t * 10 + 5), "addtime", seconds, "opusername", "张三丰"));
		}
		login(b);
		open(R.id.layout_level, UserLevelActivity.class);
		settle();
		assertEquals("1 15", text(R.id.tv_level) + " " + text(R.id.tv_level_point));
		assertEquals(3, rows().getCount());
		host.top().findViewById(R.id.radioTypeBad).performClick();
		settle();
		// The only bad row is the t = −1 row dated 2015-01-01; shown in the same time zone it was
		// parsed in, its time is midnight.
		assertEquals("差评  2015年01月01日 00:00:00", ((TextView) rows().getView(0, null, list()).findViewById(R.id.tv_title)).getText());
		assertEquals(1, rows().getCount());
		assertTrue(rulesPage().endsWith("c=rule&a=credit"));
	}

	@Test
	public void a6TeamListInviteCodeAndShare() {
		StartApi.Broker b = login();
		account(b).team.add(StartApi.row("name", "小李", "username", "13811112222", "addtime", UserApi.now()));
		// The team row is added after login, so the screen started here must fetch it from the
		// server.
		host.start(TeamActivity.class);
		settle();
		assertEquals(1, rows().getCount());
		assertEquals("邀请码已经复制到粘贴板中..", tap(R.id.tv_code));
		// The invite code copied is 0000, the code the share text ends with below.
		assertEquals("0000", ((ClipboardManager) host.top().getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		host.top().findViewById(R.id.btn_shensu).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		assertTrue(Share.getInstance().getDescription().endsWith("邀请码：0000"));
	}

	@Test
	public void a7CashOutNeedsACardAndTheCodeTheServerSent() {
		StartApi.Broker b = broker();
		account(b).salaries.add(StartApi.row("num", "2000", "desc", "成交", "addtime", UserApi.now(), "status", 2));
		// The card id embeds the broker's userId so it stays distinct across tests.
		account(b).cards.add(StartApi.row("id", "c" + b.userId, "name", b.name, "depositname", "工商银行", "banknumber", "6222000011112222"));
		login(b);
		Activity cash = host.start(UserCashActivity.class);
		assertEquals("2000元", text(R.id.tv_allmoney));
		// Each submit below meets one check, in the order the screen applies them: empty amount,
		// the unparsable ".", more than the 2,000 balance, then no card.
		assertEquals("请输入提现金额", tap(R.id.submit));
		type(R.id.et_money, ".");
		assertEquals("请输入正确的提现金额", tap(R.id.submit));
		type(R.id.et_money, "2500");
		assertEquals("您提现金额超出了账户金额", tap(R.id.submit));
		type(R.id.et_money, "500");
		assertEquals("请添加提现银行卡信息", tap(R.id.submit));
		Activity select = open(R.id.tv_card, SelectCardListActivity.class);
		settle();
		// Choosing the first card sets the select screen's result intent, which result() hands to
		// the cash screen once that screen is back on top.
		list().getOnItemClickListener().onItemClick(list(), null, 0, 0);
		Intent card = shadowOf(select).getResultIntent();
		host.runUntil(UserCashActivity.class);
		result(cash, card);
		assertEquals(b.name + "  工商银行  尾号:2222", text(R.id.tv_card));
		assertEquals("请输入验证码", tap(R.id.submit));
		tap(R.id.get_verifycode);
		// UserApi.CODES keeps the code the server sent to each username; appending 9 makes a wrong
		// one.
		type(R.id.et_verify_code, UserApi.CODES.get(b.username) + "9");
		assertEquals("验证码错误", tap(R.id.submit));
		type(R.id.et_verify_code, UserApi.CODES.get(b.username));
		assertEquals("申请提现成功！", tap(R.id.submit));
		assertEquals("6222000011112222", account(b).cashes.get(0).get("banknumber"));
		// The 500 cashed out leaves 2,000 − 500 = 1,500 on the broker.
		assertEquals(1500.0, b.toJson().get("money"));
		account(b).salaries.add(StartApi.row("num", "20000", "desc", "成交", "addtime", UserApi.now(), "status", 2));
		// After it the server's extra 20,000 shows: 1,500 + 20,000 = 21,500.
		login(b);// a new login loads the broker info again
		host.start(UserCashActivity.class);
		assertEquals("21500元", text(R.id.tv_allmoney));
		type(R.id.et_money, "12000");
		// 12,000 is within the 21,500 balance but still refused, by the single-withdrawal limit.
		assertEquals("您提现金额超出了单笔提现限额", tap(R.id.submit));
	}

	@Test
	public void a8BindBankCardFromAPhotoAndSeeItListed() throws Exception {
		StartApi.Broker b = login();
		host.start(CardListActivity.class);
		settle();
		Activity add = openRight(AddCardActivity.class);
		assertEquals(b.name, text(R.id.et_name));
		// The add button stays disabled until a card photo is chosen.
		assertFalse(host.top().findViewById(R.id.bt_add).isEnabled());
		host.top().findViewById(R.id.ic_camera).performClick();
		pickFromGallery(add);
		assertEquals("绑定银行卡成功!", tap(R.id.bt_add));
		// The upload shows on the server as the broker's pic3.
		assertNotNull(b.pic3);
		// Finishing the add screen returns to the card list, which reloads from the server.
		add.finish();
		host.runUntil(CardListActivity.class);
		settle();
		assertEquals(b.name, ((CardInfo) rows().getItem(0)).getName());
	}

	@Test
	public void a9CardListDeletesOnTheServer() {
		StartApi.Broker b = login();
		for (String id : new String[] { "x" + b.userId, "y" + b.userId }) {
			account(b).cards.add(StartApi.row("id", id, "name", b.name, "depositname", "招商银行", "banknumber", "6225880012345678"));
		}
		host.start(CardListActivity.class);
		settle();
		assertEquals(2, rows().getCount());
		// Server order is x then y; the screen shows newest first, so row 0 is y, index 1 in this
		// list.
		account(b).cards.remove(1);// the first row, newest first, is already gone on the server
		list().getOnItemLongClickListener().onItemLongClick(list(), null, 0, 0);
		// Deleting row 0 fails because its card is gone on the server.
		assertEquals("银行卡不存在", tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)));
		list().getOnItemLongClickListener().onItemLongClick(list(), null, 1, 0);
		// Row 1 is x, still on the server, so its delete succeeds and removes it there too.
		assertEquals("删除成功", tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)));
		assertEquals(1, rows().getCount());
		assertTrue(account(b).cards.isEmpty());
	}

	@Test
	public void a10ValidationWithBrandStoreAndPhoto() throws Exception {
		// Made without broker(), so no brand or store is set and the validation screen must
		// collect both.
		StartApi.Broker b = StartApi.addBroker("1350000" + (1000 + ++n), "secret1", "王" + n);
		login(b);
		Activity v = open(R.id.my_message, ValidateActivity.class);
		host.top().findViewById(R.id.id_upload).performClick();
		pickFromGallery(v, MediaStore.Images.Media.DISPLAY_NAME);// a provider without file paths: nothing is taken
		// With no path column to read, the screen takes no photo and keeps submit disabled.
		assertFalse(v.findViewById(R.id.bt_add).isEnabled());
		host.top().findViewById(R.id.id_upload).performClick();
		pickFromGallery(v);
		assertEquals("请选择品牌", tap(R.id.bt_add));
		click(R.id.sel_agent);
		wheel(0);
		assertEquals("请选择门店", tap(R.id.bt_add));
		click(R.id.sel_store);
		wheel(1);
		assertEquals("提交认证成功!", tap(R.id.bt_add));
		// The server's broker now has the chosen brand and second store and is in the review
		// state.
		assertEquals("链居地产 河西店 审核中", b.agency + " " + b.store + " " + b.status);
		assertNotNull(b.pic1);
	}

	@Test
	public void a11ShareAppShowsTheDownloadQrCode() {
		login();
		open(R.id.share_app, ShareAppActivity.class);
		settle();
		// The QR code image is set once the screen settles.
		assertNotNull(((ImageView) host.top().findViewById(R.id.iv_qrcode)).getDrawable());
		((HeadNavigateView) host.top().findViewById(R.id.head_view)).getBtn_right().performClick();
		// The right header button prepares a share whose page is the download address.
		assertTrue(Share.getInstance().getWebpageUrl().endsWith("c=download"));
	}

	@Test
	public void a12SettingsClearCacheAndFeedback() {
		login();
		openRight(SettingActivity.class);
		assertTrue(text(R.id.txt_version).startsWith("当前版本:"));
		host.top().findViewById(R.id.clear_cache).performClick();
		// Clearing the cache goes through a confirm dialog and is answered with the text_clear
		// string.
		assertEquals(getString(R.string.text_clear), tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)));
		open(R.id.feedback, FeedbackActivity.class);
		assertEquals("请填写您的意见", tap(R.id.submit));
		type(R.id.et_feedback, "列表加载慢");
		assertEquals("感谢您的反馈", tap(R.id.submit));
		// The feedback text reaches the server's FEEDBACK record.
		assertTrue(UserApi.FEEDBACK.contains("列表加载慢"));
	}

	@Test
	public void a13ChangedPasswordIsTheOneThatWorks() throws Exception {
		StartApi.Broker b = login();
		open(R.id.reset_pwd, ResetPwdActivity.class);
		type(R.id.old_password, "secret1");
		type(R.id.password, "abc12");
		type(R.id.confirm_password, "abc12");
		// Checked in order: 5 characters is below the 6–14 range, then the two new passwords
		// differ, then the old password is wrong.
		assertEquals("密码长度不符（6-14个字符）", tap(R.id.submit));
		type(R.id.password, "newpass1");
		type(R.id.confirm_password, "newpass2");
		assertEquals("两次输入的密码不一致", tap(R.id.submit));
		type(R.id.old_password, "secret9");
		type(R.id.confirm_password, "newpass1");
		assertEquals("原密码错误", tap(R.id.submit));
		type(R.id.old_password, "secret1");
		assertEquals("密码修改成功!", tap(R.id.submit));
		HttpApi api = ((FyApplication) host.top().getApplication()).getApi();
		// The app's HttpApi now rejects the old password, giving null, and accepts the new one,
		// giving the broker's userId as text.
		assertEquals(null, api.login(b.username, "secret1", "", true));
		assertEquals("" + b.userId, api.login(b.username, "newpass1", "", true));
	}

	@Test
	public void a14ChangeMobileWithTheCodeSentToTheNewNumber() {
		StartApi.Broker b = login();
		host.start(UserBaseinfoActivity.class);
		open(R.id.layout_mobile, ResetMobileActivity.class);
		assertEquals(b.username, text(R.id.tv_curr_phone));
		// A new number from the current n with a prefix that neither broker() nor a16 uses.
		String phone = "1350009" + (1000 + n);
		type(R.id.phone_num, phone);
		tap(R.id.get_verifycode);
		// The code is looked up by the new number, the one it was sent to.
		type(R.id.verify_code, UserApi.CODES.get(phone));
		assertEquals("请填写您的密码", tap(R.id.submit));
		type(R.id.password, "secret2");
		assertEquals("密码错误", tap(R.id.submit));
		type(R.id.password, "secret1");
		assertEquals("更新成功", tap(R.id.submit));
		// Success changes the server's username to the new number.
		assertEquals(phone, b.username);
	}

	@Test
	public void a15ProfileOverviewAvatarEditExperienceAndVcard() throws Exception {
		StartApi.Broker b = login();
		account(b).experiences.add(StartApi.row("id", "1", "company_name", "链居地产", "company_position", "置业顾问",
				"starttime", "2012", "endtime", "2014", "desc", "新房销售"));
		Activity info = host.start(UserBaseinfoActivity.class);
		// broker() sets no sex, and the screen shows 未知 for the gender.
		assertEquals(b.name + " 未知", text(R.id.tv_realname) + " " + text(R.id.tv_gender));
		host.top().findViewById(R.id.layout_avatar).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);// album
		// Item 0 starts the album request; answering it with a file URI leads the screen to a
		// second request, answered below.
		result(info, new Intent().setData(Uri.fromFile(picture(File.createTempFile("album", ".jpg")))));
		// The crop output is written where the screen reads it, photo_crop.jpg in the app's temp
		// path, before the second request is answered with an empty intent.
		picture(new File(CorePreferences.getAppTmpSDPath(), "photo_crop.jpg"));
		result(info, new Intent());
		assertEquals(getString(R.string.text_update_success), ShadowToast.getTextOfLatestToast());
		// The new avatar is uploaded as the broker's pic2.
		assertNotNull(b.pic2);
		openRight(EditUserActivity.class);
		((RadioButton) host.top().findViewById(R.id.radio_female)).setChecked(true);
		// Saving with female checked returns to the overview, which reloads and shows 女.
		tap(R.id.submit);
		host.runUntil(UserBaseinfoActivity.class);
		settle();
		assertEquals("女", text(R.id.tv_gender));
		open(R.id.layout_experience, ExperienceActivity.class);
		settle();
		// The experience row joins the company name and the description with two spaces.
		assertEquals("链居地产  新房销售", ((TextView) rows().getView(0, null, list()).findViewById(R.id.tv_content)).getText());
		host.top().finish();
		host.runUntil(UserBaseinfoActivity.class);
		open(R.id.layout_my_vcard, IMUserInfoActivity.class);
		settle();
		// The card shows the broker's name and the username as phone.
		assertEquals(b.name + " " + b.username, text(R.id.tv_name) + " " + text(R.id.tv_phone));
	}

	@Test
	public void a16RegisterWithTheCodeTheServerSent() {
		// Starts the app from its splash screen and waits for the login screen.
		host.splash();
		host.runUntil(LoginActivity.class);
		open(R.id.register, RegisterActivity.class);
		String phone = "1350008" + (1000 + ++n);
		type(R.id.truename, "赵六");
		type(R.id.username, phone + " ");// a space typed after it is trimmed, here and on submit
		assertEquals("请输入验证码", tap(R.id.submit));
		click(R.id.get_verifycode);
		// The code button is disabled once a code is requested.
		assertFalse(host.top().findViewById(R.id.get_verifycode).isEnabled());
		type(R.id.verify_code, UserApi.CODES.get(phone) + "9");
		type(R.id.password, "secret1");
		type(R.id.confirm_password, "secret2");
		// With both a wrong code and mismatched passwords, the mismatch is reported first.
		assertEquals("两次输入的密码不一致", tap(R.id.submit));
		// The trailing space is trimmed, so the passwords now match and the wrong code is the next
		// error.
		type(R.id.confirm_password, "secret1 ");
		assertEquals("验证码错误", tap(R.id.submit));
		type(R.id.verify_code, UserApi.CODES.get(phone));
		assertEquals("注册成功！", tap(R.id.submit));
		host.runUntil(MenuActivity.class);
		// The new broker on the server carries the typed real name.
		assertEquals("赵六", StartApi.findBroker(phone).name);
	}

	private String getString(int id) {
		// Resolves a string resource through the activity on top.
		return host.top().getString(id);
	}
}
