/*
 * Base RecyclerView adapter whose rows are the documents of a Couchbase Lite query. The
 * constructor runs the query once to get the initial rows, then starts a live query whose change
 * events replace the row set on the activity's UI thread and refresh the whole list. Subclasses
 * read rows through getDocument and getItemCount, and the live query stops when the adapter is
 * detached.
 */
package co.dorlevo.android.app;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.Document;
import com.couchbase.lite.LiveQuery;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;

public abstract class LiveQueryAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
  private final Context context;
  private final LiveQuery liveQuery;

  /**
   * Null until a query run succeeds; while it is null the adapter has no rows.
   */
  private QueryEnumerator enumerator;

  public LiveQueryAdapter(Context context, Query query) {
    this.context = context;
    this.liveQuery = query.toLiveQuery();

    try {
      this.enumerator = query.run();
    } catch (CouchbaseLiteException e) {
      // On failure the list stays empty until the live query delivers its first change.
      e.printStackTrace();
    }

    this.liveQuery.addChangeListener(new LiveQuery.ChangeListener() {
      public void changed(LiveQuery.ChangeEvent event) {
        // Refreshing UI can only happen on UI thread
        ((Activity)LiveQueryAdapter.this.context).runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Each event carries the full result, so the rows are swapped whole and the entire
            // list is redrawn.
            enumerator = event.getRows();

            notifyDataSetChanged();
          }
        });
      }
    });

    // Started after the listener is attached, so its first results are not missed.
    this.liveQuery.start();
  }

  /**
   * The live query stops once the list lets go of this adapter, so it no longer holds the activity
   * or updates rows nobody shows.
   */
  @Override
  public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
    super.onDetachedFromRecyclerView(recyclerView);
    liveQuery.stop();
  }

  @Override
  public int getItemCount() {
    return enumerator == null ? 0 : enumerator.getCount();
  }

  public Document getDocument(int index) {
    // The index must be below getItemCount, since getRow looks it up directly.
    return enumerator == null ? null : enumerator.getRow(index).getDocument();
  }

  protected Context getContext() {
    return context;
  }
}
