/*
 * Wraps a local Cloudant Sync document store and, when a remote URI is given, a pull replicator
 * that copies remote documents into it. synchronizeData starts the pull on a background thread and
 * publishes progress through a LiveData State. The replicator's completion and error events update
 * that state and release an optional CountDownLatch shared with the caller. Document created,
 * updated and deleted events gather the distinct "typ" values touched during a pull into types;
 * complete then sends one data-changed notice per type to JavaScript and clears the list. Reads
 * and queries return document bodies as maps with an added "id", grouped as {"data": [...]} for
 * multi-document results.
 */
package de.pelrivo.webapp.library.datasources;

import android.net.Uri;
import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.cloudant.sync.documentstore.Attachment;
import com.cloudant.sync.documentstore.DocumentNotFoundException;
import com.cloudant.sync.documentstore.DocumentRevision;
import com.cloudant.sync.documentstore.DocumentStore;
import com.cloudant.sync.documentstore.DocumentStoreException;
import com.cloudant.sync.documentstore.DocumentStoreNotOpenedException;
import com.cloudant.sync.event.Subscribe;
import com.cloudant.sync.event.notifications.DocumentCreated;
import com.cloudant.sync.event.notifications.DocumentDeleted;
import com.cloudant.sync.event.notifications.DocumentUpdated;
import com.cloudant.sync.event.notifications.ReplicationCompleted;
import com.cloudant.sync.event.notifications.ReplicationErrored;
import com.cloudant.sync.query.FieldSort;
import com.cloudant.sync.query.QueryException;
import com.cloudant.sync.query.QueryResult;
import com.cloudant.sync.replication.Replicator;
import com.cloudant.sync.replication.ReplicatorBuilder;

import de.pelrivo.webapp.library.Application;
import de.pelrivo.webapp.library.utils.Utils;
import de.pelrivo.webapp.library.web.jscalls.JavaScriptDispatcher;
import de.pelrivo.webapp.library.web.webbridge.util.JSONUtils;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncDocumentStore
{
    /**
     * Lifecycle: NONE after construction with a remote URI, SYNCHRONIZING once a pull is started,
     * then SYNCHRONIZED or SYNC_FAILED from replication events, and IDLE after a cancel or a
     * replicator reset.
     */
    public enum State { NONE, IDLE, SYNCHRONIZING, SYNCHRONIZED, SYNC_FAILED }
    public static final String TAG = "DocumentStoreSource";

    /**
     * Set through setSyncLiveDataState, or posted directly by the event handlers, which run off
     * the main thread; it holds null until first set, and the local-only constructor never sets
     * it.
     */
    private final MutableLiveData<State> mState = new MutableLiveData<>();
    private DocumentStore mDocumentStore;
    private Replicator mPullReplicator;
    /**
     * May be null; it is counted down once for each sync attempt that ends in complete or error,
     * or that synchronizeData skips, and once for each countDown() call.
     */
    private final CountDownLatch countDownLatch;
    private final URI dataSourceURI;
    /**
     * Seconds since the epoch of the last completed pull; 0 until one completes.
     */
    private long lastSyncTS;
    /**
     * Distinct "typ" strings from changed documents, collected between the start of a pull and its
     * completion.
     */
    private List<String> types = new ArrayList<>();

    public SyncDocumentStore(String databaseName, File databaseDir)
    {
        // No URI and no latch, so no replicator is built and the store works only locally.
        this(null, databaseName, databaseDir, null);
    }

    public SyncDocumentStore(String dataSourceURI, String databaseName, File databaseDir, CountDownLatch countDownLatch)
    {
        try
        {
            // The database lives in the subdirectory databaseDir/databaseName.
            mDocumentStore = DocumentStore.getInstance(new File(databaseDir,databaseName));
        }
        catch (DocumentStoreNotOpenedException e)
        {
            // the store stays null if it cannot be opened
        }

        this.countDownLatch = countDownLatch;

        // Null and "" both take the else branch, so only a non-empty URI gets a replicator.
        if(StringUtils.isNotEmpty(dataSourceURI))
        {
            setSyncLiveDataState(State.NONE);
            // Create a new puller to replicate from the remote URI source.
            // This line just creates the replicator, use .start() to begin the pull.
            URI remoteUri = null;

            try
            {
                // If parsing fails, remoteUri remains null.
                remoteUri = new URI(dataSourceURI);
            }
            catch (URISyntaxException e)
            {
                e.printStackTrace();
            }

            this.dataSourceURI = remoteUri;

            ReplicatorBuilder.Pull pullReplicatorBuilder = ReplicatorBuilder.pull().to(mDocumentStore);
            mPullReplicator = pullReplicatorBuilder.from(remoteUri).build();
            // Registering on both buses routes replication events to complete and error, and the
            // database's document events to the onDocument handlers below.
            mPullReplicator.getEventBus().register(this);
            mDocumentStore.database().getEventBus().register(this);

        }
        else
        {
            this.dataSourceURI = null;
        }
    }

    /**
     * setValue may only be called on the main thread; postValue from other threads is applied
     * later on the main thread, so getValue right after a background post can still return the old
     * state.
     */
    private void setSyncLiveDataState(final State state)
    {
        try
        {
            if(Looper.myLooper() == Looper.getMainLooper())
            {
                mState.setValue(state);
            }
            else
            {
                mState.postValue(state);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void cancelSynchronize()
    {
        setSyncLiveDataState(State.IDLE);

        // The field is read once into a local so the null check and stop act on the same
        // reference.
        Replicator replicatorToBeStopped = mPullReplicator;

        if (replicatorToBeStopped != null)
        {
            replicatorToBeStopped.stop();
        }
    }

    public void clear()
    {
        // Locks the same monitor as the sync thread in synchronizeData, so the replicator cannot
        // be nulled between that thread's null check and its start call.
        synchronized (this)
        {
            if (mPullReplicator != null)
            {
                mPullReplicator.getEventBus().unregister(this);
                mPullReplicator.stop();
                mPullReplicator = null;
            }
        }

        if (mDocumentStore != null)
        {
            mDocumentStore.close();
            mDocumentStore = null;
        }
    }

    /**
     * Runs when a pull finishes, in this order: state, timestamp, per-type notices, success
     * notice, clearing types, optional reload, latch release, index refresh.
     */
    @Subscribe
    public void complete(ReplicationCompleted rc)
    {
        mState.postValue(State.SYNCHRONIZED);
        lastSyncTS = System.currentTimeMillis() / 1000;

        boolean reloadBaseLayout = false;

        if (types != null && types.size() != 0)
        {
            for(String type : types)
            {
                if (JavaScriptDispatcher.getInstance() != null)
                {
                    // A "ReloadBaseLayout" type, in any case, is not sent as a data change; it
                    // only sets a flag so the reload runs once after the loop, e.g. types [news,
                    // ReloadBaseLayout] dispatches "news" and then reloads.
                    if (StringUtils.equalsIgnoreCase(type, "ReloadBaseLayout"))
                    {
                        reloadBaseLayout = true;
                    }
                    else
                    {
                        JavaScriptDispatcher.getInstance().dispatchDataChangedFunction(type);
                    }
                }
            }
        }

        if (JavaScriptDispatcher.getInstance() != null)
        {
            JavaScriptDispatcher.getInstance().dispatchOnSyncSuccessfulFunction();
        }

        // A fresh list, so the next pull reports only the types it touched.
        types = new ArrayList<>();

        if (reloadBaseLayout)
        {
            if (DocumentStoreManager.isAvailable())
            {
                // Asks the manager to reload the web view and hide all banners.
                DocumentStoreManager.sendWebViewReloadMessage();
                DocumentStoreManager.hideAllAdMobBanners();
            }
        }

        if(countDownLatch != null)
        {
            // The latch is released before the index refresh below, so a waiting caller may resume
            // while indexes are still being rebuilt.
            countDownLatch.countDown();
        }

        // update the index
        try
        {
            // Exceptions from the refresh are only printed; the pull still counts as synchronized.
            mDocumentStore.query().refreshAllIndexes();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Lets callers release the latch without a replication event; does nothing when there is no
     * latch.
     */
    public void countDown()
    {
        if(countDownLatch != null)
        {
            countDownLatch.countDown();
        }
    }

    @Subscribe
    public void error(ReplicationErrored error)
    {
        // The latch is released on failure too, so a caller waiting on it is not left blocked.
        mState.postValue(State.SYNC_FAILED);
        if(countDownLatch != null)
        {
            countDownLatch.countDown();
        }
    }

    /**
     * The document id comes from the URL via Utils and the attachment name from the URL's last
     * path segment, e.g. a URL ending in "/logo.png" looks up attachment "logo.png". Returns null
     * when there is no segment or the document can't be read, and also when the document has no
     * attachment of that name.
     */
    public Attachment getAttachmentFromDoc(String src)
    {
        Attachment attachment;

        String docId = Utils.getDocIdFromAssetsUrl(src);
        DocumentRevision rev1 = null;

        try
        {
            rev1 = mDocumentStore.database().read(docId);
        }
        catch (DocumentNotFoundException e)
        {
            e.getMessage();
        }
        catch (DocumentStoreException e)
        {
            e.getMessage();
        }

        String fileName = Uri.parse(src).getLastPathSegment();

        if (StringUtils.isEmpty(fileName))
        {
            return null;
        }

        if (rev1 == null)
        {
            return null;
        }

        attachment = rev1.getAttachments().get(fileName);

        return attachment;
    }

    /**
     * Finds documents whose "k" field equals tenant and returns their bodies with "id" added, or
     * null when the query fails or nothing matches.
     */
    public List<Map<String, Object>> getConfig(String tenant)
    {
        Map<String, Object> requestMap = new HashMap<>();
        requestMap.put("k", tenant);

        return queryDataAndReturnList(requestMap);
    }

    /**
     * Queries documents by their "typ" field with paging and sorting; a null or empty typ returns
     * null without running a query.
     */
    public Map<String, Object> getData(String typ, long page, long maxResultsPerPage, ArrayList<Map<String, Object>> requestSort)
    {
        Map<String, Object> requestMap = new HashMap<>();

        if(StringUtils.isNotEmpty(typ))
        {
            requestMap.put("typ", typ);
            return queryData(requestMap, page, maxResultsPerPage, requestSort);
        }

        return null;
    }

    /**
     * Returns the body as a map with "id" added; null when the document is missing, unreadable,
     * unparsable or has an empty body {}.
     */
    @SuppressWarnings("unused")
    public Map<String, Object> getDoc(final String id)
    {
        DocumentRevision rev = null;

        try
        {
            rev = mDocumentStore.database().read(id);
        }
        catch (DocumentNotFoundException e)
        {
            e.getMessage();
        }
        catch (DocumentStoreException e)
        {
            e.getMessage();
        }

        JSONObject doc = new JSONObject();
        if (rev != null)
        {
            Map<String, Object> docMap;

            try
            {
                // If parsing throws, doc keeps the empty object created above, so the length check
                // below returns null.
                doc = new JSONObject(new String(rev.getBody().asBytes(), StandardCharsets.UTF_8));

                if(doc.length() > 0)
                {
                    doc.put("id", id);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            if(doc.length() > 0)
            {
                docMap = JSONUtils.JSONToMap(doc.toString());
                return docMap;
            }
        }

        return null;
    }

    /**
     * Reads each id in turn and skips any that are missing or unreadable. The result is {"data":
     * [...]} in the order of ids; an empty body is still added as {} with no "id". Returns null
     * for a null or empty list, or when no document could be read.
     */
    public Map<String, Object> getDocs(List<String> ids)
    {
        if (ids == null || ids.size() <= 0)
        {
            return null;
        }

        Map<String, Object> docMap;
        JSONArray docJSONArray = new JSONArray();

        for (String id : ids)
        {
            DocumentRevision rev = null;

            try
            {
                rev = mDocumentStore.database().read(id);
            }
            catch (DocumentNotFoundException e)
            {
                e.getMessage();
            }
            catch (DocumentStoreException e)
            {
                e.getMessage();
            }

            if(rev != null)
            {
                if (rev.getBody() != null)
                {
                    try
                    {
                        JSONObject doc = new JSONObject(new String(rev.getBody().asBytes(), StandardCharsets.UTF_8));
                        if(doc.length() > 0)
                        {
                            doc.put("id", rev.getId());
                        }
                        docJSONArray.put(doc);
                    }
                    catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }

        if (docJSONArray.length() > 0)
        {
            JSONObject doc = new JSONObject();

            try
            {
                doc.put("data", docJSONArray);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            docMap = JSONUtils.JSONToMap(doc.toString());
            return docMap;

        }

        return null;
    }

    @SuppressWarnings("unused")
    public String getDocumentData(final String src)
    {
        // Utils turns the URL into a document id, then the document's "data" field is read.
        String docId = Utils.convertUrlToDocId(src);

        return (getDocumentDataFromDocId(docId));
    }

    /**
     * Returns the string in the document's "data" field; null when the document is missing or the
     * field is absent or empty.
     */
    @SuppressWarnings("unused")
    public String getDocumentDataFromDocId(final String docId)
    {
        DocumentRevision rev1 = null;

        try
        {
            rev1 = mDocumentStore.database().read(docId);
        }
        catch (DocumentNotFoundException e)
        {
            e.getMessage();
        }
        catch (DocumentStoreException e)
        {
            e.getMessage();
        }

        String data;

        if (rev1 != null)
        {
            Map<String, Object> map = rev1.getBody().asMap();
            data = (String) map.get("data");

            if(StringUtils.isNotEmpty(data))
            {
                return data;
            }
        }

        return null;
    }

    public DocumentStore getDocumentStore()
    {
        return mDocumentStore;
    }

    public long getLastSyncTS()
    {
        return lastSyncTS;
    }

    public Replicator getPullReplicator()
    {
        return mPullReplicator;
    }

    /**
     * Reports ERROR when there is no replicator, as for a local-only or cleared store.
     */
    public Replicator.State getPullReplicatorState()
    {
        if(mPullReplicator != null)
        {
            return mPullReplicator.getState();
        }
        return Replicator.State.ERROR;
    }

    public LiveData<State> getState()
    {
        return mState;
    }

    /**
     * True only when the store opened and both its database and query accessors are non-null.
     */
    public boolean isAvailable()
    {
        return (mDocumentStore != null && mDocumentStore.database() != null && mDocumentStore.query() != null);
    }

    @SuppressWarnings("unused")
    public boolean isSyncCompleted()
    {
        // Goes by the replicator's own state, not mState; a replicator built by
        // resetPullReplicator is not COMPLETE until it has run.
        return (mPullReplicator != null && mPullReplicator.getState() == Replicator.State.COMPLETE);
    }

    @SuppressWarnings("unused")
    public boolean isSyncing()
    {
        // Reads the LiveData value, which can lag behind a state just posted from a background
        // thread.
        return (mState.getValue() == State.SYNCHRONIZING);
    }

    /**
     * Records the document's type for the completion notices. A "config" document reloads the base
     * config and tells the trackers and the bonus system. A "trackingConfig" document reloads the
     * tracking config and tells the tracker that depends on it. A non-string or missing typ is
     * ignored.
     */
    @Subscribe
    public void onDocumentCreated(DocumentCreated documentCreated)
    {
        Map<String, Object> map = documentCreated.newDocument.getBody().asMap();
        Object typ = map.get("typ");

        boolean isTypeString = (typ instanceof String);

        if(isTypeString && !types.contains(typ))
        {
            types.add(String.valueOf(typ));
        }

        if(isTypeString && StringUtils.equalsIgnoreCase((String)typ, "config"))
        {
            String json = JSONUtils.mapToJSON(map);
            JSONUtils.prettyPrintJson(json);

            DocumentStoreManager.loadBaseConfigDocument();
            Application.getInstance().getQuantyooTracker().onBaseConfigDocUpdated();
            Application.getInstance().getBonusSystem().onBaseConfigDocUpdated();
            Application.getInstance().getQuantumCastTracker().onBaseConfigDocUpdated();
        }

        if(isTypeString && StringUtils.equalsIgnoreCase((String)typ, "trackingConfig"))
        {
            DocumentStoreManager.loadAppTrackingConfig();
            Application.getInstance().getMatomoTracker().onMatomoBaseConfigUpdated();
        }
    }

    /**
     * Reads typ from the event's newDocument. Only a "trackingConfig" deletion triggers a reload;
     * a deleted "config" document is only recorded in types.
     */
    @Subscribe
    public void onDocumentDeleted(DocumentDeleted documentDeleted)
    {
        Map<String, Object> map = documentDeleted.newDocument.getBody().asMap();
        Object typ = map.get("typ");

        boolean isTypeString = (typ instanceof String);

        if(isTypeString && !types.contains(typ))
        {
            types.add(String.valueOf(typ));
        }

        if(isTypeString && StringUtils.equalsIgnoreCase((String)typ, "trackingConfig"))
        {
            DocumentStoreManager.loadAppTrackingConfig();
            Application.getInstance().getMatomoTracker().onMatomoBaseConfigUpdated();
        }
    }

    /**
     * Handles the same types as onDocumentCreated, minus the JSON pretty-printing step.
     */
    @Subscribe
    public void onDocumentUpdated(DocumentUpdated documentUpdated)
    {

        Map<String, Object> map = documentUpdated.newDocument.getBody().asMap();
        Object typ = map.get("typ");

        boolean isTypeString = (typ instanceof String);

        if(isTypeString && !types.contains(typ))
        {
            types.add(String.valueOf(typ));
        }

        if(isTypeString && StringUtils.equalsIgnoreCase((String)typ, "config"))
        {
            DocumentStoreManager.loadBaseConfigDocument();
            Application.getInstance().getQuantyooTracker().onBaseConfigDocUpdated();
            Application.getInstance().getBonusSystem().onBaseConfigDocUpdated();
            Application.getInstance().getQuantumCastTracker().onBaseConfigDocUpdated();
        }

        if(isTypeString && StringUtils.equalsIgnoreCase((String)typ, "trackingConfig"))
        {
            DocumentStoreManager.loadAppTrackingConfig();
            Application.getInstance().getMatomoTracker().onMatomoBaseConfigUpdated();
        }
    }

    public Map<String, Object> queryData(Map<String, Object> request)
    {
        // Runs the query with zero skip, zero limit and no sort.
        return queryData(request,0, 0, null);
    }

    /**
     * page and maxResultsPerPage go unchanged to find as its skip and limit arguments. Each key of
     * each sort map becomes one sort term: descending when its value equals "DESC" in any case,
     * ascending for any other value.
     */
    public Map<String, Object> queryData(Map<String, Object> requestMap, long page, long maxResultsPerPage, List<Map<String, Object>> requestSort)
    {
        // request sort list, e.g. [{"lname":"ASC"},{"fname":"DESC"}]

        List<FieldSort> nsortSorts = null;
        List<FieldSort> nsortFields = null;

        if(requestSort != null && requestSort.size()>0)
        {
            nsortSorts = new ArrayList<>();
            nsortFields = new ArrayList<>();

            for(Map<String, Object> sortMap : requestSort)
            {
                Set<String> keys = sortMap.keySet();

                for(String key : keys)
                {
                    if (StringUtils.equalsIgnoreCase("DESC", (String) sortMap.get(key)))
                    {
                        nsortSorts.add(new FieldSort(key, FieldSort.Direction.DESCENDING));
                    }
                    else
                    {
                        nsortSorts.add(new FieldSort(key, FieldSort.Direction.ASCENDING));
                    }

                    // The index list holds every sort field as ascending whatever the requested
                    // direction; its field names also form the index name.
                    nsortFields.add(new FieldSort(key, FieldSort.Direction.ASCENDING));
                }
            }
        }

        // Creating a JSON index

        if(nsortFields != null && nsortFields.size()>0)
        {
            try
            {
                // The index name joins the field names with "_", e.g. lname and fname give
                // "lname_fname", so the same sort fields give the same name on every call.
                StringBuilder indexName = new StringBuilder();
                for(FieldSort fs : nsortFields)
                {
                    indexName.append(fs.field).append("_");
                }

                // Remove last _
                indexName.delete(indexName.length()-1, indexName.length());

                mDocumentStore.query().createJsonIndex(nsortFields, indexName.toString());
            }
            catch (QueryException e)
            {
                e.printStackTrace();
            }
        }

        QueryResult results = null;

        try
        {
            // An index creation failure above is only printed; the query still runs.
            results = mDocumentStore.query().find(requestMap, page, maxResultsPerPage, null, nsortSorts);
        }
        catch (QueryException e)
        {
            e.printStackTrace();
        }

        if (results == null)
        {
            // A failed query returns null.
            return null;
        }

        JSONArray docJSONArray = new JSONArray();

        // Empty bodies are skipped; each other body gets "id" and is converted to a JSON object by
        // docBodyMapToJSON.
        for (DocumentRevision revision : results)
        {
            Map<String, Object> map = revision.getBody().asMap();
            if(map != null && map.size()>0)
            {
                map.put("id", revision.getId());
                try
                {
                    docJSONArray.put(new JSONObject(JSONUtils.docBodyMapToJSON(map)));
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
            }
        }

        if (docJSONArray.length() > 0)
        {
            JSONObject doc = new JSONObject();

            try
            {
                doc.put("data", docJSONArray);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }

            Map<String, Object> docMap = JSONUtils.JSONToMap(doc.toString());
            return docMap;

        }

        // Null, rather than an empty "data" array, when nothing matched.
        return null;
    }

    /**
     * Runs the query with no paging or sort and returns the body maps, each with "id", without a
     * JSON round trip; null when the query fails or nothing matches.
     */
    public List<Map<String, Object>> queryDataAndReturnList(Map<String, Object> requestMap)
    {
        QueryResult results = null;

        try
        {
            results = mDocumentStore.query().find(requestMap);
        }
        catch (QueryException e)
        {
            e.printStackTrace();
        }

        if (results == null)
        {
            return null;
        }

        List<Map<String, Object>> jsonList = new ArrayList<>();

        for (DocumentRevision revision : results)
        {
            Map<String, Object> map = revision.getBody().asMap();
            if(map != null && map.size()>0)
            {
                map.put("id", revision.getId());
                jsonList.add(map);
            }
        }

        if (jsonList.size() > 0)
        {
            return jsonList;
        }

        return null;
    }

    /**
     * Builds a new replicator from the same dataSourceURI. The old one is unregistered, so its
     * late events no longer reach the handlers, but it is not stopped. Setting IDLE lets
     * synchronizeData's guard start the new replicator.
     */
    public void resetPullReplicator()
    {
        if(mPullReplicator != null)
        {
            mPullReplicator.getEventBus().unregister(this);
        }
        ReplicatorBuilder.Pull pb = ReplicatorBuilder.pull().to(mDocumentStore);
        mPullReplicator = pb.from(dataSourceURI).build();
        mPullReplicator.getEventBus().register(this);
        setSyncLiveDataState(State.IDLE);
    }

    /**
     * NONE is the same state a store with a remote URI starts in.
     */
    public void resetState()
    {
        setSyncLiveDataState(State.NONE);
    }

    /**
     * A call made while the state is already SYNCHRONIZING starts nothing but still releases the
     * latch, so a caller waiting on it is not blocked.
     */
    public void synchronizeData()
    {
        if(mState.getValue() != State.SYNCHRONIZING)
        {
            // The state is set before the thread starts; from the main thread it takes effect at
            // once, so a second call there sees SYNCHRONIZING.
            setSyncLiveDataState(State.SYNCHRONIZING);
            Thread t = new Thread(new Runnable() {
                public void run()
                {
                  // Holds the same lock as clear. types is reset before the start so the coming
                  // pull's document events fill a fresh list; with a null replicator, local-only
                  // or cleared, nothing is started.
                  synchronized (SyncDocumentStore.this) {
                    SyncDocumentStore.this.types = new ArrayList<>();
                    if (SyncDocumentStore.this.mPullReplicator != null) {
                      SyncDocumentStore.this.mPullReplicator.start();
                    }
                  }
                }
              });

              t.start();
        }
        else
        {
            if(countDownLatch != null)
            {
                countDownLatch.countDown();
            }
        }
    }
}
