/*
 * Screen that lists the user's friends and lets the user add one from the phone's contacts.
 * onCreateView injects FriendModel, builds a FriendAdapter over the friends live query, and binds
 * a count that follows the adapter's item count. The add button starts a contact picker.
 * onActivityResult reads the chosen contact's name, photo URI and contact id, stamps the current
 * user id, and creates or updates the matching Friend, after which the live query refreshes the
 * list.
 */
package co.dorlevo.android.app;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.database.Cursor;
import android.databinding.DataBindingUtil;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.dorlevo.android.R;
import co.dorlevo.android.data.Friend;
import co.dorlevo.android.database.FriendModel;
import co.dorlevo.android.databinding.FragmentFriendsBinding;
import co.dorlevo.android.util.Analytics;
import co.dorlevo.android.util.Log;

import com.couchbase.lite.CouchbaseLiteException;

import javax.inject.Inject;

public class FriendsFragment extends Fragment {
  /**
   * Key under which newInstance stores the position in the arguments bundle.
   */
  private static final String ARG_POSITION = "position";
  /**
   * Request code that onActivityResult checks before it reads a picked contact.
   */
  private static final int RESULT_PICK_CONTACT = 47500;

  public static final String TAG = FriendsFragment.class.getName();

  private RecyclerView recyclerView;

  private FriendAdapter adapter;

  /**
   * Bound to the layout and kept in step with the adapter by the observer in onCreateView.
   */
  private BindableInteger numberOfFriends;

  @Inject
  FriendModel friendModel;

  public static FriendsFragment newInstance(int position) {
    FriendsFragment frag = new FriendsFragment();
    Bundle args = new Bundle();
    args.putInt(ARG_POSITION, position);
    frag.setArguments(args);
    return frag;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // Must run before the adapter is built below, because the adapter needs friendModel.
    DorleVoApplication.getApplicationComponent().inject(this);

    FragmentFriendsBinding binding = DataBindingUtil.inflate(inflater, R.layout.fragment_friends, container, false);
    recyclerView = binding.friendsRecycler;

    binding.addContactButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The picker opens only once the adapter exists.
        if (adapter != null) {
          Analytics.logEvent(getActivity(), "Select Contact");

          // Picking from phone rows returns a URI whose row holds the display name, photo URI and
          // contact id that onActivityResult reads.
          Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.CommonDataKinds.Phone.CONTENT_URI);
          startActivityForResult(intent, RESULT_PICK_CONTACT);
        }
      }
    });

    adapter = new FriendAdapter(getActivity(), friendModel);

    recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
    recyclerView.setHasFixedSize(false);
    recyclerView.setAdapter(adapter);

    // Starts from the count of the adapter's first query run.
    numberOfFriends = new BindableInteger(adapter.getItemCount());

    binding.setNumberOfFriends(numberOfFriends);

    adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
      @Override
      public void onChanged() {
        // LiveQueryAdapter reports each new result with notifyDataSetChanged, which reaches
        // onChanged; item-level notifications do not update the count.
        super.onChanged();

        numberOfFriends.setInteger(adapter.getItemCount());
      }
    });

    return binding.getRoot();
  }

  /**
   * A new view gets a new adapter, so this view's adapter is let go and its live query stopped.
   */
  @Override
  public void onDestroyView() {
    super.onDestroyView();
    recyclerView.setAdapter(null);
  }

  @Override
  public void onResume() {
    super.onResume();
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Canceled picks and other request codes are ignored.
    if ((resultCode == Activity.RESULT_OK) && (requestCode == RESULT_PICK_CONTACT)) {
      Uri uri = data.getData();

      Cursor cursor = getActivity().getContentResolver().query(uri, null, null, null, null);

      if (cursor != null) {
        // The picked URI points at a single row, so the first row is the contact.
        cursor.moveToFirst();

        int nameColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int photoColumnIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);
        int contactIdColumnIndex = cursor.getColumnIndex(ContactsContract.Data.CONTACT_ID);

        String name = cursor.getString(nameColumnIndex);
        String contactId = cursor.getString(contactIdColumnIndex);
        String photoUri = cursor.getString(photoColumnIndex);

        String userId = AuthenticationManager.getUserId(getActivity());

        // Reuses a stored friend with the same contact id, so picking the same contact again
        // updates it instead of adding a duplicate.
        Friend friend = friendModel.findByContactId(contactId);

        if (friend == null) {
          friend = new Friend();
        }

        friend.contactId = contactId;
        friend.name = name;
        friend.photoUri = photoUri;
        friend.userId = userId;

        try {
          // If the save fails the error is logged and the list stays as it was; if it succeeds the
          // live query shows the new friend.
          friendModel.createOrUpdate(friend);

          Analytics.logEvent(getActivity(), "Add Contact");
        } catch (CouchbaseLiteException e) {
          Log.exception(TAG, "Error creating friend", e);

          e.printStackTrace();
        }

        cursor.close();
      }
    }
  }
}
