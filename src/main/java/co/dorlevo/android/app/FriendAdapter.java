/*
 * Shows the saved friends as a RecyclerView list fed by FriendModel's friends-by-name live query
 * through LiveQueryAdapter. Each row is a data-bound BindingHolder that shows the friend and, when
 * a photo URI is set, a circular copy of the contact photo made by roundBitmap. A long press asks
 * for confirmation and then deletes the friend through FriendModel, and the list updates when the
 * live query reports the change. A rebind callback holds back binding changes outside layout and
 * turns them into notifyItemChanged calls, so the RecyclerView rebinds the row itself.
 */
package co.dorlevo.android.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.databinding.OnRebindCallback;
import android.databinding.ViewDataBinding;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.dorlevo.android.R;
import co.dorlevo.android.data.Friend;
import co.dorlevo.android.database.FriendModel;
import co.dorlevo.android.databinding.ItemFriendBinding;
import co.dorlevo.android.util.Log;

import com.couchbase.lite.Document;

import java.io.IOException;

public class FriendAdapter extends LiveQueryAdapter<FriendAdapter.BindingHolder> {
  /**
   * Marker payload passed to notifyItemChanged when a canceled rebind is retried; nothing else in
   * this class reads it.
   */
  private static final Object DATA_INVALIDATION = new Object();
  private static final String TAG = FriendAdapter.class.getName();

  /**
   * Set on attach and null before that, which is why the rebind callback checks for null.
   */
  RecyclerView recyclerView;

  FriendModel friendModel;

  public FriendAdapter(Context context, FriendModel friendModel) {
    super(context, friendModel.friendsByNameQuery());

    this.friendModel = friendModel;
  }

  @Override
  public void onAttachedToRecyclerView(RecyclerView recyclerView) {
    super.onAttachedToRecyclerView(recyclerView);

    this.recyclerView = recyclerView;
  }

  @Override
  public BindingHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

    final BindingHolder holder = BindingHolder.create(layoutInflater, parent, this);

    holder.getBinding().addOnRebindCallback(new OnRebindCallback() {
      // Returning false cancels the pending binding, so a binding goes ahead only while the
      // RecyclerView is computing layout; any other change is routed to onCanceled.
      public boolean onPreBind(ViewDataBinding binding) {
        return recyclerView != null && recyclerView.isComputingLayout();
      }

      public void onCanceled(ViewDataBinding binding) {
        // Either there is no list to notify, or a layout pass is already running and will rebind
        // the row.
        if (recyclerView == null || recyclerView.isComputingLayout()) {
          return;
        }

        int position = holder.getAdapterPosition();

        // NO_POSITION means the holder was removed or an adapter update is pending, so there is no
        // row to refresh.
        if (position != RecyclerView.NO_POSITION) {
          notifyItemChanged(position, DATA_INVALIDATION);
        }
      }
    });

    return holder;
  }

  @Override
  public void onBindViewHolder(BindingHolder holder, int position) {
    // Called only for positions below getItemCount, which is 0 while the enumerator is null, so
    // getDocument does not hand back null here.
    Document doc = getDocument(position);
    Friend friend = FriendModel.mapToFriend(doc.getProperties());

    holder.bindTo(friend);
  }

  /**
   * The row leaves the view when the deletion reaches the live query, which replaces the rows and
   * calls notifyDataSetChanged, so the item count never lags behind a removal.
   */
  private void remove(Friend friend) {
    friendModel.delete(friend);
  }

  public static Bitmap roundBitmap(Bitmap input) {
    Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // The shader paints the input's pixels wherever the circle is drawn; CLAMP only affects areas
    // outside the bitmap, which the circle never reaches.
    Shader shader = new BitmapShader(input, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

    paint.setAntiAlias(true);
    paint.setShader(shader);

    // The ARGB_8888 output starts fully transparent, so everything outside the circle stays
    // see-through.
    Bitmap output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);

    Canvas c = new Canvas(output);

    // Integer division before the float conversion, so a width of 101 gives cx = 50.0. With radius
    // = min(cx, cy), a 200x100 input gives radius 50, so the circle fits the shorter side.
    float cx = c.getWidth() / 2;
    float cy = c.getHeight() / 2;
    float radius = Math.min(cx, cy);

    c.drawCircle(cx, cy, radius, paint);

    // The input is recycled whenever it is not the output, so a caller must not use the bitmap it
    // passed in after this call.
    if (input != output) {
      input.recycle();
    }

    return output;
  }

  public static class BindingHolder extends RecyclerView.ViewHolder implements View.OnLongClickListener {
    public ItemFriendBinding binding;

    private FriendAdapter friendAdapter;

    static BindingHolder create(LayoutInflater layoutInflater, ViewGroup parent, FriendAdapter friendAdapter) {
      // attachToRoot is false because the RecyclerView adds the row view itself.
      ItemFriendBinding binding = ItemFriendBinding.inflate(layoutInflater, parent, false);
      return new BindingHolder(binding, friendAdapter);
    }

    private BindingHolder(ItemFriendBinding binding, FriendAdapter friendAdapter) {
      super(binding.getRoot());

      this.binding = binding;
      this.friendAdapter = friendAdapter;
    }

    public void bindTo(Friend friend) {
      binding.setFriend(friend);
      // Applies the new friend at once instead of on the next frame, so the row is measured with
      // its current data.
      binding.executePendingBindings();
      binding.layout.setOnLongClickListener(this);
      // A recycled row drops the photo of the friend it showed before.
      binding.contactImageIcon.setImageDrawable(null);

      // Without a photo URI the icon stays empty from the clear above.
      if (friend.photoUri != null) {
        Uri uri = Uri.parse(friend.photoUri);

        try {
          Context context = friendAdapter.getContext();
          Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), uri);

          binding.contactImageIcon.setImageBitmap(roundBitmap(bitmap));
        } catch (IOException e) {
          Log.exception(TAG, "Error loading contact image", e);
        }
      }
    }

    public ViewDataBinding getBinding() {
      return binding;
    }

    @Override
    public boolean onLongClick(View view) {
      Context context = friendAdapter.getContext();
      AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
      Resources res = context.getResources();
      // The name comes from the friend currently bound to this holder.
      String friendName = binding.getFriend().name;
      String message = res.getString(R.string.friend_remove_dialog_message, friendName);

      alertDialog.setTitle(R.string.friend_remove_dialog_title);
      alertDialog.setMessage(message);
      alertDialog.setPositiveButton(R.string.dialog_positive_yes,
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Deletes the friend bound to the row at the moment of the click.
              friendAdapter.remove(binding.getFriend());
            }
          });

      alertDialog.setNegativeButton(R.string.dialog_negative_no,
          new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              dialog.cancel();
            }
          });

      alertDialog.show();

      // Returning true consumes the long press, so no click follows it.
      return true;
    }
  }
}
