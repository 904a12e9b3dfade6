/*
 * Watches the phone's SMS store and reacts when the user sends a message containing #location.
 * enable subscribes to a SqlBrite query that re-reads the first SMS row on each store change. It
 * filters that row down to new, sent, tagged messages, then shows a yes/no dialog on the main
 * thread. A yes calls sendLocation, which requests a locator for the saved identity, runs the
 * location command for the expiry period and texts the recipient a link. disable cancels the
 * subscription.
 */
package co.dorlevo.android.rules;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.view.ContextThemeWrapper;
import android.telephony.SmsManager;
import android.util.Pair;
import android.view.WindowManager;

import co.dorlevo.android.R;
import co.dorlevo.android.app.DorleVoApplication;
import co.dorlevo.android.commands.LocationCommand;
import co.dorlevo.android.data.Message;
import co.dorlevo.android.data.Rule;
import co.dorlevo.android.data.TextMessage;
import co.dorlevo.android.database.RuleModel;
import co.dorlevo.android.rest.Locator;
import co.dorlevo.android.rx.LocatorProvider;
import co.dorlevo.android.util.Analytics;
import co.dorlevo.android.util.Log;

import com.squareup.sqlbrite.BriteContentResolver;
import com.squareup.sqlbrite.SqlBrite;

import javax.inject.Inject;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class OutgoingSmsRule implements RuleController {
	public static final String TAG = OutgoingSmsRule.class.getName();
	public static final String SMS_COLUMN_ADDRESS = "address";
	public static final String SMS_COLUMN_TYPE = "type";
	public static final String SMS_COLUMN_DATE = "date";

	@Inject LocationCommand locationCommand;
	@Inject Context context;
	@Inject SharedPreferences prefs;
	@Inject RuleModel ruleModel;

	private Rule rule;
	private Subscription subscription;
	private boolean started;
	private String name;
	private String email;
	private String apiKey;
	private String userToken;
	private String userId;

	public OutgoingSmsRule(Rule rule) {
		this.rule = rule;

		Log.debug(TAG, "Constructor");
		// Injection has to come first: prefs is null until it runs, and the reads below depend on
		// it.
		DorleVoApplication.getApplicationComponent().inject(this);

		started = false;
		apiKey = "YOUR_API_KEY";
		// Identity is read once here, so later preference changes are not seen by this instance;
		// missing values become empty strings.
		userToken = prefs.getString("dorlevo.user.token", "");
		userId = prefs.getString("dorlevo.user.id", "");
		name = prefs.getString("dorlevo.user.name", "");
		email = prefs.getString("dorlevo.user.email", "");
	}

	@Override
	public void setRule(Rule rule) {
		// sendLocation reads the rule at send time, so a new rule's locator_expiration applies to
		// later shares.
		this.rule = rule;
	}

	@Override
	public void enable() {
		// The started flag turns repeated enable calls into no-ops, so at most one subscription
		// exists at a time.
		if (!started) {
			Log.debug(TAG, "Enabled");
			started = true;

			SqlBrite sqlBrite = SqlBrite.create();
			ContentResolver contentResolver = context.getContentResolver();
			BriteContentResolver resolver = sqlBrite.wrapContentProvider(contentResolver);
			// The final true also notifies on changes under descendant URIs, so any SMS row change
			// triggers a re-query.
			Observable<SqlBrite.Query> query = resolver.createQuery(Uri.parse("content://sms/"), null, null, null, null, true);

			// Skip the initial emission so only changes to the SMS store are handled
			subscription = query
					.skip(1)
					.flatMap(new Func1<SqlBrite.Query, Observable<Message>>() {
						@Override
						public Observable<Message> call(SqlBrite.Query query) {
							final TextMessage message = new TextMessage();

							Log.debug(TAG, "flatMap cursor");
							Cursor cursor = query.run();
							if (cursor.getCount() > 0) {
								// Only the first row of the cursor is read. An empty cursor leaves
								// the message as constructed, and the null filter below decides
								// whether it passes.
								cursor.moveToNext();

								String body = cursor.getString(cursor.getColumnIndex("body"));
								int type = cursor.getInt(cursor.getColumnIndex(SMS_COLUMN_TYPE));
								Long datetime = cursor.getLong(cursor.getColumnIndex(SMS_COLUMN_DATE));

								// Maps the provider's numeric type column to the status string
								// that the second filter checks.
								message.setStatusFromType(type);
								message.message = body;
								message.to = cursor.getString(cursor.getColumnIndex(SMS_COLUMN_ADDRESS));
								message.datetime = datetime;
							}
							cursor.close();

							return Observable.just(message);
						}
					})
					.filter(new Func1<Message, Boolean>() {
						@Override
						public Boolean call(Message message) {
							return !(message.message == null || message.to == null || message.datetime == null);
						}
					})
					.filter(new Func1<Message, Boolean>() {
						@Override
						public Boolean call(Message message) {
							Log.debug(TAG, "filter 1: " + message.status);
							// Only a status equal to sent, ignoring case, goes on; any other
							// status stops here.
							return message.status.equalsIgnoreCase("sent");
						}
					})
					.distinct(new Func1<Message, Message>() {
						@Override
						public Message call(Message message) {
							Log.debug(TAG, message.toString() + " : " + message.hashCode());
							return message;
						}
					})
					.filter(new Func1<Message, Boolean>() {
						@Override
						public Boolean call(Message message) {
							Log.debug(TAG, "filter 2: " + message.message);
							// String.matches must match the whole body, hence the wildcards on
							// both sides: 'Meet me #location' passes.
							return message.message.matches(".*#location.*");
						}
					})
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Action1<Message>() {
						@Override
						public void call(final Message message) {
							// The query runs on an IO thread, but because of observeOn this
							// callback runs on the main thread, where the dialog must be built.
							Log.debug(TAG, "subscribe");

							AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light_Dialog_Alert))
									.setNegativeButton(R.string.dialog_negative_no, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Analytics.logEvent("Share Location Outgoing", new Pair<String, String>("Status","Canceled"));
											dialog.dismiss();
										}
									})
									.setPositiveButton(R.string.dialog_positive_yes, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											Analytics.logEvent("Share Location Outgoing", new Pair<String, String>("Status","Approved"));
											dialog.dismiss();

											SmsManager sms = SmsManager.getDefault();
											// The share goes to the address the outgoing SMS was
											// sent to.
											sendLocation(context, sms, message.to);
										}
									})
									.setMessage(R.string.sms_outgoing_share_message)
									.setTitle("Road Rules")
									.setIcon(R.mipmap.ic_launcher);

							AlertDialog dialog = builder.create();
							dialog.setCanceledOnTouchOutside(true);
							// The system alert window type lets the dialog show over other apps
							// without an activity; it needs the SYSTEM_ALERT_WINDOW permission.
							dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
							dialog.show();
						}
					});
		}
	}

	/**
	 * Shows an error dialog with one Dismiss button, using the same system alert window type as
	 * the share prompt.
	 */
	private void showErrorDialog(String errorMessage) {
		AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Theme_AppCompat_Light_Dialog_Alert))
				.setMessage(errorMessage)
				.setTitle("Uh-oh!")
				.setIcon(R.mipmap.ic_launcher)
				.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}

	private void sendLocation(final Context context, final SmsManager sms, final String address) {
		// locator_expiration must be an Integer and is multiplied by 60, so 30 gives 1800. A
		// missing value throws when unboxed.
		final long expires = (((Integer) rule.getParameter("locator_expiration")) * 60);

		LocatorProvider locatorProvider = new LocatorProvider(context);
		// Results move to the main thread so onError can show its dialog.
		locatorProvider.getLocator(userToken, name, email, address, expires)
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Observer<Locator>() {
					@Override
					public void onCompleted() {}

					@Override
					public void onError(Throwable e) {
						// A failed locator request is reported in a dialog, and no SMS is sent.
						showErrorDialog(context.getString(R.string.sms_outgoing_location_error));
						Log.exception(TAG, "Error getting locator url.", e);
						e.printStackTrace();
					}

					@Override
					public void onNext(Locator locator) {
						// The command gets the same expires value that was passed for the locator.
						locationCommand.runFor(expires);
						// The link is the locator's id appended to the locator site's base
						// address.
						String url = "https://locator.example/" + locator.id;
						// Null sent and delivery intents mean no sending or delivery result is
						// reported back.
						sms.sendTextMessage(address, null, context.getString(R.string.sms_reply_location_share, url), null, null);
					}
				});
	}

	@Override
	public void disable() {
		// The started check keeps a disable before any enable from touching a null subscription.
		// Resetting the flag lets a later enable build a new query.
		if (started) {
			Log.debug(TAG, "Disabled");
			subscription.unsubscribe();
			started = false;
		}
	}
}
