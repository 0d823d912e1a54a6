/*
 * Shows the people attached to one presentation and controls live sharing of that presentation
 * with them. onCreate opens Realm and creates the adapter. onCreateView loads the presentation by
 * the id in the arguments, fills the list, and wires the adapter's click listeners and the sharing
 * switch. Turning sharing on asks the server for a mirroring code, stores it on the presentation
 * and invites everyone in the list. Turning it off asks the server to stop, then clears the code
 * and every invited flag. People are added by typed email or picked contact, saved to the
 * presentation's list in a Realm transaction, and then invited.
 */
package be.evrorio.i3snap_android.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import be.evrorio.i3snap_android.App;
import be.evrorio.i3snap_android.Managers.ConstantManager;
import be.evrorio.i3snap_android.Managers.RealmManager;
import be.evrorio.i3snap_android.Managers.RestClient;
import be.evrorio.i3snap_android.R;
import be.evrorio.i3snap_android.adapters.PeopleAdapter;
import be.evrorio.i3snap_android.models.ConnectionManager;
import be.evrorio.i3snap_android.models.MyLinearLayoutManager;
import be.evrorio.i3snap_android.models.People;
import be.evrorio.i3snap_android.models.Presentation;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.canelmas.let.AskPermission;
import com.canelmas.let.DeniedPermission;
import com.canelmas.let.Let;
import com.canelmas.let.RuntimePermissionListener;
import com.canelmas.let.RuntimePermissionRequest;
import com.cocosw.bottomsheet.BottomSheet;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.orhanobut.logger.Logger;

import io.realm.Realm;
import io.realm.RealmList;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Receives Let's rationale and denial callbacks for the READ_CONTACTS request that guards
 * openContacts.
 */
public class PeopleFragment extends Fragment implements RuntimePermissionListener {
	private static final String ARG_PARAM1 = "param1";
	private String mParam1;
	/**
	 * These nine fields are set by ButterKnife.bind in onCreateView, so no code may use them
	 * before that call.
	 */
	@Bind(R.id.rv_people) RecyclerView rv_people;
	@Bind(R.id.switch_live_sharing) Switch switch_live_sharing;
	@Bind(R.id.tv_livesharingCode) TextView tv_livesharingcode;
	@Bind(R.id.ll_share_code) LinearLayout ll_share_code;
	@Bind(R.id.go_to_url) TextView tv_go_toUrl;
	@Bind(R.id.ll_go_to) LinearLayout ll_go_to;
	@Bind(R.id.share_code_with_others) LinearLayout ll_share_code_with_others;
	@Bind(R.id.divider) View divider;
	@Bind(R.id.divider2) View divider2;
	/**
	 * Adding this key, even with a null binder, marks the ACTION_VIEW intent as a Custom Tabs
	 * request to browsers that support it.
	 */
	private static final String EXTRA_CUSTOM_TABS_SESSION = "android.support.customtabs.extra.SESSION";
	private SharedPreferences preferences;
	private static final String EXTRA_CUSTOM_TABS_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";
	/**
	 * Request code for the contact picker, matched again in onActivityResult.
	 */
	private static final int RESULT_PICK_CONTACT = 999;
	ShareActionProvider actionProvider;
	/**
	 * Read from the arguments in onCreateView and sent with every invite, mirror and stop request.
	 */
	private long currentPresentationId;
	ConnectionManager connectionManager;
	/**
	 * Realm-managed presentation, so every change to it below happens inside
	 * realm.executeTransaction.
	 */
	private Presentation currentPresentation;
	Realm realm;
	PeopleAdapter peopleAdapter;
	Snackbar snackbarPermission;

	/**
	 * Only param is stored here, but onCreateView also reads a long under "chosenpresentationid"
	 * from these arguments, so the caller must add it. When that long is absent, getLong returns
	 * 0.
	 */
	public static PeopleFragment newInstance(String param) {
		PeopleFragment frag = new PeopleFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, param);
		frag.setArguments(args);
		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			mParam1 = getArguments().getString(ARG_PARAM1);
		}
		// One Realm instance per fragment, shared by all the write transactions in this class.
		realm = Realm.getInstance(App.getContext());
		peopleAdapter = new PeopleAdapter(App.getContext());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View v = inflater.inflate(R.layout.fragment_people, container, false);
		// Must run before any bound field below is read.
		ButterKnife.bind(this, v);
		preferences = PreferenceManager.getDefaultSharedPreferences(App.getContext());
		preferences.getString("keywordstorage", null);
		// getArguments() must be non-null here, unlike in onCreate, which checks for null.
		currentPresentationId = getArguments().getLong("chosenpresentationid");
		currentPresentation = RealmManager.getPresentationById(currentPresentationId);
		connectionManager = RealmManager.getConnectionManager(App.getContext());

		// The label is freshly inflated each time, so appending the invite URL does not repeat on
		// view recreation; e.g. label "Go to" becomes "Go to " followed by the URL.
		tv_go_toUrl.setText(tv_go_toUrl.getText() + " " + connectionManager.getInviteUrl());
		// Set before the listener is attached further down, so restoring the saved state sends no
		// server request.
		switch_live_sharing.setChecked(currentPresentation.isSharing());

		// An empty code means no mirror is active, and the code, link and share rows stay hidden.
		String mirroringCode = currentPresentation.getCode();
		if (!mirroringCode.equals("")) {
			tv_livesharingcode.setText(mirroringCode);
			ll_share_code.setVisibility(View.VISIBLE);
			ll_go_to.setVisibility(View.VISIBLE);
			ll_share_code_with_others.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			divider2.setVisibility(View.VISIBLE);
		} else {
			ll_share_code.setVisibility(View.GONE);
			ll_go_to.setVisibility(View.GONE);
			ll_share_code_with_others.setVisibility(View.GONE);
			divider.setVisibility(View.GONE);
			divider2.setVisibility(View.GONE);
		}

		MyLinearLayoutManager myLinearLayoutManager = new MyLinearLayoutManager(App.getContext());
		rv_people.setLayoutManager(myLinearLayoutManager);
		// A normal tap only logs the person's email.
		peopleAdapter.setPeopleOnclickListener(new PeopleAdapter.PeopleAdapterOnClickListener() {
			@Override
			public void onClick(View view, int position, List<People> people) {
				Logger.d(people.get(position).getEmail());
			}
		});

		peopleAdapter.setInviteClickListener(new PeopleAdapter.InviteAdapterOnClickListener() {
			@Override
			public void onClick(final View v, int pos, List<People> people) {
				// The view is re-enabled by the first invite reply, or straight away below when
				// nothing was sent.
				v.setClickable(false);
				if (!currentPresentation.getCode().equals("")) {
					final MaterialDialog invite = new MaterialDialog.Builder(getActivity()).title(R.string.progress_invite).content(R.string.please_wait)
							.theme(Theme.LIGHT).cancelable(false).progress(true, 0).show();
					boolean inviteSent = false;
					// One invite request is sent per person not yet invited. Each success marks
					// that person invited, so the dialog closes on the first reply, not the last.
					// For example, with three uninvited people, three requests go out and the
					// first answer closes the dialog.
					for (final People current : people) {
						if (!current.isInvited()) {
							inviteSent = true;
							RestClient.getApiService(App.getContext()).invite(currentPresentationId, currentPresentation.getCode(), current.getEmail(),
									new Callback<JsonElement>() {
										@Override
										public void success(JsonElement jsonElement, retrofit.client.Response response) {
											realm.executeTransaction(new Realm.Transaction() {
												@Override
												public void execute(Realm realm) {
													current.setInvited(true);
													peopleAdapter.notifyDataSetChanged();
													v.setClickable(true);
													invite.dismiss();
												}
											});
										}

										@Override
										public void failure(RetrofitError error) {
											v.setClickable(true);
											invite.dismiss();
											ConstantManager.processError(getActivity(), error);
										}
									});
						}
					}
					// Everyone is already invited, so no callback will close the dialog
					if (!inviteSent) {
						v.setClickable(true);
						invite.dismiss();
					}
					// Runs before any reply arrives; the callbacks then refresh the rows through
					// notifyDataSetChanged.
					peopleAdapter.addPeople(currentPresentation.getPeople());
				} else {
					// Without a mirroring code there is nothing to invite people to, so only a
					// message is shown.
					Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.invite_no_code, Snackbar.LENGTH_LONG).show();
				}
			}
		});

		peopleAdapter.setPeopleOnLongclickListener(new PeopleAdapter.PeopleAdapterOnLongClickListener() {
			@Override
			public boolean OnLongClick(View v, final int pos, List<People> people) {
				final People person = people.get(pos);

				new MaterialDialog.Builder(getActivity()).title(person.getName() + " " + getResources().getString(R.string.remove_person_title))
						.content(getResources().getString(R.string.remove_person_Content)).positiveText(R.string.dialog_positive).negativeText(R.string.dialog_negative)
						.theme(Theme.LIGHT).icon(ContextCompat.getDrawable(App.getContext(), R.drawable.launcher_icon)).limitIconToDefaultSize()
						.onPositive(new MaterialDialog.SingleButtonCallback() {
							@Override
							public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
								// The adapter gets the presentation as well as the position, so it
								// can remove the person from both.
								peopleAdapter.remove(pos, currentPresentation);
							}
						}).onNegative(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						dialog.dismiss();
					}
				}).show();

				// Returning true consumes the long press, so no normal click follows it.
				return true;
			}
		});

		rv_people.setAdapter(peopleAdapter);

		// A presentation with no people list still gets an empty list, so the adapter always has
		// something to show.
		if (currentPresentation.getPeople() != null) {
			RealmList<People> realmList = currentPresentation.getPeople();
			peopleAdapter.addPeople(realmList);
		} else {
			List<People> list = new ArrayList<>();
			peopleAdapter.addPeople(list);
		}

		// Attached only after the switch has been set from saved state, so it reacts only to
		// toggles the user makes.
		switch_live_sharing.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
				// The new state is stored first; the two checks below read it back, so exactly one
				// branch runs per toggle.
				realm.executeTransaction(new Realm.Transaction() {
					@Override
					public void execute(Realm realm) {
						currentPresentation.setSharing(isChecked);
					}
				});
				if (currentPresentation.isSharing()) {

					final MaterialDialog invite = new MaterialDialog.Builder(getActivity()).title(R.string.progress_invite).content(R.string.please_wait)
							.theme(Theme.LIGHT).cancelable(false).progress(true, 0).show();
					// This is the presentation's own list; the positions captured below index both
					// it and getPeople().
					final List<People> peopleList = currentPresentation.getPeople();
					RestClient.getApiService(App.getContext()).mirrorBoard(currentPresentationId, new JsonObject(), new Callback<JsonElement>() {
						@Override
						public void success(JsonElement jsonElement, retrofit.client.Response response) {
							JsonObject json = jsonElement.getAsJsonObject();
							// The reply must hold a "code" string, or reading it throws before
							// anything is stored.
							final String mirroringCode = json.get("code").getAsString();
							realm.executeTransaction(new Realm.Transaction() {
								@Override
								public void execute(Realm realm) {
									currentPresentation.setCode(mirroringCode);
								}
							});

							// The share rows appear only once a code is known.
							tv_livesharingcode.setText(mirroringCode);
							ll_share_code.setVisibility(View.VISIBLE);
							ll_go_to.setVisibility(View.VISIBLE);
							ll_share_code_with_others.setVisibility(View.VISIBLE);
							divider.setVisibility(View.VISIBLE);
							divider2.setVisibility(View.VISIBLE);

							if (peopleList.size() != 0) {
								// Every person is invited again, whatever their invited flag,
								// because the code is new. k is copied to a final variable so the
								// callbacks can use it. The dialog closes on the first reply.
								for (int k = 0; k < peopleList.size(); k++) {
									final int position = k;
									People currentPeople = peopleList.get(position);
									RestClient.getApiService(App.getContext()).invite(currentPresentationId, currentPresentation.getCode(), currentPeople.getEmail(), new Callback<JsonElement>() {
										@Override
										public void success(JsonElement jsonElement, Response response) {
											realm.executeTransaction(new Realm.Transaction() {
												@Override
												public void execute(Realm realm) {
													// Marks by index, so the list order must not change
													// while replies are still pending.
													currentPresentation.getPeople().get(position).setInvited(true);
													Logger.d(peopleList.get(position).getEmail() + " is invited");
													peopleAdapter.notifyDataSetChanged();
													invite.dismiss();
												}
											});
										}

										@Override
										public void failure(RetrofitError error) {
											invite.dismiss();
											Logger.d(peopleList.get(position).getEmail() + " is not invited");
											ConstantManager.processError(getActivity(), error);
										}
									});
								}
							} else {
								// No people means no requests and no callback, so the dialog is
								// closed here.
								invite.dismiss();
							}
						}

						@Override
						public void failure(RetrofitError error) {
							ConstantManager.processError(getActivity(), error);
							invite.dismiss();
						}
					});
				}
				if (!currentPresentation.isSharing()) {

					// The current code tells the server which mirror to stop.
					RestClient.getApiService(App.getContext()).stopMirroringBoard(currentPresentationId, currentPresentation.getCode(),
							new Callback<JsonElement>() {
								@Override
								public void success(JsonElement jsonElement, retrofit.client.Response response) {
									try {
										// The reply is also parsed with org.json to read its
										// errors array.
										JSONObject object = new JSONObject(jsonElement.toString());
										if (jsonElement.getAsJsonObject().has("errors")) {

											JSONArray array = object.getJSONArray("errors");
											String error = "";
											// Only the last error survives the loop; e.g.
											// ["a","b"] shows "b", and an empty array shows an
											// empty message.
											for (int i = 0; i < array.length(); i++) {
												error = array.getString(i);
											}

											Snackbar.make(getActivity().findViewById(android.R.id.content),
													error, Snackbar.LENGTH_LONG).show();
										} else {
											// With no errors, the code is cleared and everyone is
											// marked not invited, then the share rows are hidden.
											// This matches the state onCreateView shows for an
											// empty code.
											realm.executeTransaction(new Realm.Transaction() {
												@Override
												public void execute(Realm realm) {
													currentPresentation.setCode("");
													for (People person : currentPresentation.getPeople()) {
														person.setInvited(false);
														peopleAdapter.notifyDataSetChanged();
													}
												}
											});

											ll_share_code.setVisibility(View.GONE);
											ll_go_to.setVisibility(View.GONE);
											ll_share_code_with_others.setVisibility(View.GONE);
											divider.setVisibility(View.GONE);
											divider2.setVisibility(View.GONE);
											tv_livesharingcode.setText("");
										}
									} catch (Exception e) {
										// Any exception while reading the reply is only logged,
										// and the rows stay as they were.
										Logger.d(e.getMessage());
									}
								}

								@Override
								public void failure(RetrofitError error) {
									ConstantManager.processError(getActivity(), error);
								}
							});
				}
			}
		});
		return v;
	}

	@OnClick(R.id.add_person)
	public void addPerson() {
		// which is the id of the chosen menu item in the sheet.
		new BottomSheet.Builder(getActivity(), R.style.BottomSheet_StyleDialog).title(R.string.add_contact_title).sheet(R.menu.contactbottomsheet)
				.listener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case R.id.new_contact:
							makeDialog();
							break;
						case R.id.existing_contact:
							openContacts();
							break;
						default:
							break;
						}
					}
				}).show();
	}

	/**
	 * Let checks READ_CONTACTS before this body runs; a rationale or denial goes to the listener
	 * methods at the end of the class.
	 */
	@AskPermission(Manifest.permission.READ_CONTACTS)
	public void openContacts() {
		// Open the Contacts app so that the user can choose a contact
		Intent contactPickerIntent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Email.CONTENT_URI);

		// Picking from the email content URI returns one email row, whose address is read from the
		// DATA column in contactPicked.
		startActivityForResult(contactPickerIntent, RESULT_PICK_CONTACT); // RESULT_PICK_CONTACT is a constant for this operation
	}

	@OnClick({ R.id.ll_share_code, R.id.go_to_url })
	public void openBrowser() {
		Bundle b = new Bundle();
		b.putBinder(EXTRA_CUSTOM_TABS_SESSION, null);
		// The code is appended directly to the invite URL, with no separator added here.
		Intent customTabsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(connectionManager.getInviteUrl() + currentPresentation.getCode()));
		customTabsIntent.putExtras(b);
		// Custom Tabs reads this extra as the toolbar color.
		customTabsIntent.putExtra(EXTRA_CUSTOM_TABS_TOOLBAR_COLOR, ContextCompat.getColor(App.getContext(), R.color.primary));
		startActivity(customTabsIntent);
	}

	public void makeDialog() {
		// autoDismiss(false) keeps the dialog open on invalid input; on valid input it closes only
		// when the invite reply arrives.
		new MaterialDialog.Builder(getActivity()).title(R.string.add_contact_title).theme(Theme.LIGHT)
				.customView(R.layout.custom_dialog_addperson, false).positiveText("OK").positiveColor(ContextCompat.getColor(App.getContext(), R.color.primary_dark))
				.negativeText("Cancel").negativeColor(ContextCompat.getColor(App.getContext(), R.color.primary_light)).theme(Theme.LIGHT)
				.icon(ContextCompat.getDrawable(App.getContext(), R.drawable.launcher_icon)).limitIconToDefaultSize().autoDismiss(false)
				.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
					public void onClick(@NonNull final MaterialDialog dialog, @NonNull DialogAction which) {
						String emailToAdd = ((EditText) dialog.getCustomView().findViewById(R.id.et_add_email)).getText().toString();
						// Empty input and malformed input get different toasts, and in both cases
						// the dialog stays open.
						if (!emailToAdd.equals("")) {
							if (isEmailValid(emailToAdd)) {
								final People p = new People();
								p.setEmail(emailToAdd);
								p.setName(emailToAdd.substring(0, emailToAdd.indexOf("@")));
								RealmList<People> people;
								if (currentPresentation.getPeople() != null) {
									people = currentPresentation.getPeople();
								} else {
									people = new RealmList<>();
								}
								// A final copy is needed because the transaction's anonymous class
								// can only capture final variables.
								final RealmList<People> finalPeople = people;
								realm.executeTransaction(new Realm.Transaction() {
									@Override
									public void execute(Realm realm) {
										finalPeople.add(p);
									}
								});
								// The list is refreshed with the new person before the server
								// answers, so the row first shows as not invited.
								peopleAdapter.addPeople(people);
								RestClient.getApiService(App.getContext()).invite(currentPresentationId, currentPresentation.getCode(), p.getEmail(),
										new Callback<JsonElement>() {
											@Override
											public void success(JsonElement jsonElement, Response response) {
												realm.executeTransaction(new Realm.Transaction() {
													@Override
													public void execute(Realm realm) {
														// The person added above, wherever it now stands in
														// the list.
														p.setInvited(true);
														peopleAdapter.notifyDataSetChanged();
														dialog.dismiss();
													}
												});
											}

											@Override
											public void failure(RetrofitError error) {
												dialog.dismiss();
												ConstantManager.processError(getActivity(), error);
											}
										});

							} else {
								Toast.makeText(App.getContext(), R.string.no_valid_email_error, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(App.getContext(), R.string.empty_error, Toast.LENGTH_LONG).show();
						}
					}
				}).onNegative(new MaterialDialog.SingleButtonCallback() {
			@Override
			public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
				dialog.dismiss();
			}
		}).show();
	}

	public static boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";
		CharSequence inputStr = email;

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(inputStr);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	@Override
	public void onActivityResult(int reqCode, int resultCode, Intent data) {
		Activity activity = getActivity(); // activity which is inflating this fragment

		if (resultCode == Activity.RESULT_OK) {

			switch (reqCode) {
			case RESULT_PICK_CONTACT:
				contactPicked(data);
				break;
			}
		} else {
			Logger.e("MainActivity", "Failed to pick contact");
		}

	}

	/**
	 * Reads the first row of the chosen email entry for its display name and address. Any failure,
	 * such as null data or an empty cursor, is caught and printed, so nobody is added.
	 */
	private void contactPicked(Intent data) {
		try {
			// Get the URI that points to the selected contact
			Uri contactUri = data.getData();

			// Query the selected contact
			Cursor cursor = getActivity().getContentResolver().query(contactUri, null, null, null, null);
			cursor.moveToFirst();

			// Fetch contact details

			String emailName = cursor.getString(cursor.getColumnIndex("display_name"));
			String emailAdress = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
			cursor.close();

			final People p = new People();
			p.setEmail(emailAdress);
			p.setName(emailName);
			ConstantManager.buildGson();
			RealmList<People> people;
			if (currentPresentation.getPeople() != null) {
				people = currentPresentation.getPeople();
			} else {
				people = new RealmList<>();
			}
			final RealmList<People> finalPeople = people;
			realm.executeTransaction(new Realm.Transaction() {
				@Override
				public void execute(Realm realm) {
					finalPeople.add(p);
				}
			});
			peopleAdapter.addPeople(people);
			// Unlike makeDialog, there is no progress dialog here; a success only marks the person
			// invited.
			RestClient.getApiService(App.getContext()).invite(currentPresentationId, currentPresentation.getCode(), p.getEmail(), new Callback<JsonElement>() {
				@Override
				public void success(JsonElement jsonElement, retrofit.client.Response response) {
					realm.executeTransaction(new Realm.Transaction() {
						@Override
						public void execute(Realm realm) {
							p.setInvited(true);
							peopleAdapter.notifyDataSetChanged();
						}
					});
				}

				@Override
				public void failure(RetrofitError error) {
					ConstantManager.processError(getActivity(), error);
				}
			});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.share_code_with_others)
	public void shareCodeWithOther() {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);

		// The shared text is the follow_session text, the presentation name in quotes, the "at"
		// text, and then the invite URL followed directly by the code.
		sharingIntent
				.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.follow_session) + " '" + currentPresentation.getName() + " ' " + getResources().getString(R.string.at) + " " + connectionManager.getInviteUrl() + currentPresentation.getCode());
		sharingIntent.setType("text/plain");

		startActivity(Intent.createChooser(sharingIntent, getResources().getString(R.string.choose_app_to_share)));
	}

	@Override
	public void onShowPermissionRationale(List<String> permissions, RuntimePermissionRequest request) {
		// After showing the message, retry asks the system for the permission again.
		snackbarPermission = Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.permission_readCalendar, Snackbar.LENGTH_LONG);
		snackbarPermission.show();
		request.retry();
	}

	@Override public void onPermissionDenied(List<DeniedPermission> deniedPermissions) {
		// Only when the first denied permission is set to never ask again, this offers a shortcut
		// to the app's settings page, because the system dialog will no longer appear.
		if (deniedPermissions != null && deniedPermissions.size() > 0 && deniedPermissions.get(0).isNeverAskAgainChecked()) {
			snackbarPermission = Snackbar.make(getActivity().findViewById(android.R.id.content), R.string.permission_bluetooth, Snackbar.LENGTH_INDEFINITE)
					.setAction(android.R.string.ok, new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							// Build intent that displays the App settings screen.
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
							intent.setData(uri);
							getActivity().startActivity(intent);
						}
					});
			snackbarPermission.show();
		}
	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Let needs these results to run openContacts once access is granted, or to call the
		// denial callback.
		Let.handle(this, requestCode, permissions, grantResults);
	}

}
