/*
 * Wraps one local sync DocumentStore and exposes it through JSON strings and plain maps: documents
 * are created from JSON text, and they are found by id or by field-equality selectors such as "k"
 * for config entries or "typ" for typed data. Every read copies the stored body into a map and
 * adds the store's document id under "id". Multi-document reads wrap the results as {"data":
 * [...]} and turn that back into a map through JSONUtils. The store handle is opened once in the
 * constructor and shared by all methods. clear() closes it and sets it to null, so clear() should
 * be the last call on an instance.
 */
package de.pelrivo.webapp.library.datasources;

import android.content.Context;

import com.cloudant.sync.documentstore.AttachmentException;
import com.cloudant.sync.documentstore.ConflictException;
import com.cloudant.sync.documentstore.DocumentBodyFactory;
import com.cloudant.sync.documentstore.DocumentNotFoundException;
import com.cloudant.sync.documentstore.DocumentRevision;
import com.cloudant.sync.documentstore.DocumentStore;
import com.cloudant.sync.documentstore.DocumentStoreException;
import com.cloudant.sync.documentstore.DocumentStoreNotOpenedException;
import com.cloudant.sync.documentstore.InvalidDocumentException;
import com.cloudant.sync.query.FieldSort;
import com.cloudant.sync.query.QueryException;
import com.cloudant.sync.query.QueryResult;

import de.pelrivo.webapp.library.utils.Constants;
import de.pelrivo.webapp.library.utils.Utils;
import de.pelrivo.webapp.library.web.webbridge.util.JSONUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalDocumentStore {
  private static final String TAG = LocalDocumentStore.class.getSimpleName();
  
  /**
   * Holds the open store. It stays null when the constructor fails to open the store, and clear()
   * sets it back to null.
   */
  private DocumentStore mLocalDocumentStore;

  /**
   * The store lives in a subdirectory named storeName under directory. If opening fails, the
   * exception is caught and the field keeps its null value.
   */
  public LocalDocumentStore(String storeName, File directory) {
    File local = new File(directory, storeName);
    try {
      mLocalDocumentStore = DocumentStore.getInstance(local);
    } catch (DocumentStoreNotOpenedException e) {
      if (null != e.getMessage()) {
        e.getMessage();
      }
      e.printStackTrace();
    }
  }
  
  /**
   * Opens a separate store at Constants.LOCAL_DATA_STORE_NAME inside the directory from
   * Utils.getCloudantStoreFile. It does not use any instance and returns null if the store cannot
   * be opened.
   */
  public static DocumentStore createDocumentStore(Context context) {
    File cloudantDataDir = Utils.getCloudantStoreFile(context);
    File file = new File(cloudantDataDir, Constants.LOCAL_DATA_STORE_NAME);
    try {
      return DocumentStore.getInstance(file);
    } catch (DocumentStoreNotOpenedException e1) {
      e1.getMessage();
      return null;
    }
  }

  /**
   * Deletes every document whose field key equals value, then inserts json as a new document with
   * a store-generated id and returns that id. For example, key "typ" and value "settings" remove
   * all settings documents before the insert. A failed delete is caught and the insert still runs.
   */
  public String checkAndInsertData(String json, String key, String value) {
    Map<String, Object> map = new HashMap<>();
    map.put(key, value);
    try {
      QueryResult rs = mLocalDocumentStore.query().find(map);
      if (null!=rs) {
        for(DocumentRevision rev : rs) {
          mLocalDocumentStore.database().delete(rev);
        }
      }
    } catch (QueryException e) {
      e.getMessage();
    } catch (DocumentStoreException e) {
      e.getMessage();
    } catch (ConflictException e) {
      e.getMessage();
    } catch (DocumentNotFoundException e) {
      e.getMessage();
    }
    return this.insertData(json, null);
  }

  /**
   * The null check makes a second call do nothing.
   */
  public void clear() {
    try {
      if(null != mLocalDocumentStore) {
        mLocalDocumentStore.close();
        mLocalDocumentStore = null;
      }
    } catch (Exception ex) {
      ex.getMessage();
    }
  }

  /**
   * Returns true when the query yields a result, even one with no matching documents. If a delete
   * fails partway, the result is false, but documents deleted before it stay deleted.
   */
  public boolean delConfig(String key) {
    Map<String, Object> map = new HashMap<>();
    map.put("k", key);
    try {
      QueryResult rs = mLocalDocumentStore.query().find(map);
      if (null==rs) {
        return false;
      }
      for(DocumentRevision rev : rs) {
        mLocalDocumentStore.database().delete(rev);
      }
      return true;
    } catch (QueryException e) {
      e.getMessage();
    } catch (DocumentStoreException e) {
      e.getMessage();
    } catch (ConflictException e) {
      e.getMessage();
    } catch (DocumentNotFoundException e) {
      e.getMessage();
    }
    return false;
  }

  /**
   * Reads the current revision first because a delete needs a revision, not a bare id. The result
   * is true only when the store returns the deleted revision, so an unknown id gives false.
   */
  public boolean deleteData(String id) {
    DocumentRevision deleted = null;
    try {
      DocumentRevision rev = mLocalDocumentStore.database().read(id);
      if (null != rev) {
        deleted = mLocalDocumentStore.database().delete(rev);
      }
    } catch (DocumentNotFoundException e) {
      e.getMessage();
    } catch (DocumentStoreException e) {
      e.getMessage();
    } catch (ConflictException e) {
      e.getMessage();
    }
    return null != deleted;
  }

  /**
   * Returns the documents whose "k" field equals key, or null when none match.
   */
  public List<Map<String, Object>> getConfig(String key) {
    Map<String, Object> map = new HashMap<>();
    map.put("k", key);
    return queryDataAndReturnList(map);
  }

  /**
   * A null or empty typeName returns null without querying. The conditions list is passed on as
   * sort items, one map of field name to direction per entry.
   */
  public Map<String, Object> getData(String typeName, long skip, long limit, ArrayList<Map<String, Object>> conditions) {
    Map<String, Object> map = new HashMap<>();
    if (StringUtils.isNotEmpty(typeName)) {
      map.put("typ", typeName);
    } else {
      return null;
    }

    return queryData(map, skip, limit, conditions);
  }

  /**
   * The store's id replaces any "id" field already in the body. A missing document and an empty
   * body both give null.
   */
  public Map<String, Object> getDoc(String docId) {
    DocumentRevision rev = null;
    try {
      rev = mLocalDocumentStore.database().read(docId);
    } catch (DocumentNotFoundException e) {
      e.getMessage();
    } catch (DocumentStoreException e) {
      e.getMessage();
    }
    if (null != rev) {
      Map<String, Object> res = rev.getBody().asMap();
      if (null != res && res.size() > 0) {
        res.put("id", docId);
        return res;
      }
    }
    return null;
  }

  /**
   * Ids that cannot be read are skipped. An empty body is still added to the array, but without an
   * "id". The result is null when docIds is null or empty, or when no document produced an entry.
   */
  public Map<String, Object> getDocs(List<String> docIds) {
    if (null != docIds && docIds.size() > 0) {
      JSONArray array = new JSONArray();
      for (String docId : docIds) {
        DocumentRevision rev = null;
        try {
          rev = mLocalDocumentStore.database().read(docId);
        } catch (DocumentNotFoundException e) {
          e.getMessage();
        } catch (DocumentStoreException e) {
          e.getMessage();
        }
        if (null != rev) {
          if(null != rev.getBody()) {
            try {
              // Decodes the body as UTF-8, the same encoding insertData and updateData use to
              // write it.
              JSONObject json = new JSONObject(new String(rev.getBody().asBytes(), StandardCharsets.UTF_8));
              if (json.length() > 0) {
                json.put("id", rev.getId());
              }
              array.put(json);
            } catch (JSONException e) {
              e.printStackTrace();
            }
          }
        }
      }
      if (array.length() > 0) {
        JSONObject jsondata = new JSONObject();
        try {
          jsondata.put("data", array);
        } catch (JSONException e) {
          e.printStackTrace();
        }
        return JSONUtils.JSONToMap(jsondata.toString());
      }
    }
    return null;
  }

  public DocumentStore getDocumentStore() {
    return mLocalDocumentStore;
  }

  /**
   * Given a docId, this deletes that document first and then creates a new revision with the same
   * id. A null or empty docId lets the store generate one. Returns the saved id, or null for empty
   * json or any caught failure.
   */
  public String insertData(String json, String docId) {
    DocumentRevision saved = null;
    if (StringUtils.isEmpty(json)) {
      return null;
    }
    if (StringUtils.isNotEmpty(docId)) {
      this.deleteData(docId);
    }
    DocumentRevision rev = new DocumentRevision(docId);
    rev.setBody(DocumentBodyFactory.create(json.getBytes(StandardCharsets.UTF_8)));
    try {
      saved = this.mLocalDocumentStore.database().create(rev);
    } catch (AttachmentException e) {
      e.getMessage();
    } catch (ConflictException e) {
      e.getMessage();
    } catch (DocumentStoreException e) {
      e.getMessage();
    } catch (InvalidDocumentException e) {
      e.getMessage();
    }
    if (null == saved) {
      return null;
    } else {
      return saved.getId();
    }
  }

  /**
   * Passes 0 for both skip and limit and gives no sort order.
   */
  public Map<String, Object> queryData(Map<String, Object> query) {
    return this.queryData(query, 0, 0, null);
  }

  /**
   * Documents with empty bodies are left out, and an empty list comes back as null, so callers
   * must check for null rather than for an empty list.
   */
  public List<Map<String, Object>> queryDataAndReturnList(Map<String, Object> query) {
    QueryResult resultSet = null;
    try {
      resultSet = this.mLocalDocumentStore.query().find(query);
    } catch (QueryException e) {
      e.getMessage();
    }
    if (null == resultSet) {
      return null;
    }
    List<Map<String, Object>> lst = new ArrayList<>();
    for (DocumentRevision rev : resultSet) {
      Map<String, Object> res = rev.getBody().asMap();
      if (null != res && res.size() > 0) {
        res.put("id", rev.getId());
        lst.add(res);
      }
    }
    if (lst.size() > 0) {
      return lst;
    }
    return null;
  }

  /**
   * The whole body is replaced by json, so the "id" field that locates the document is stored
   * inside the body too.
   */
  public String updateData(String json) {
    DocumentRevision saved = null;
    if (StringUtils.isEmpty(json)) {
      return null;
    }
    // The current revision is read by the "id" field of json, and the update result depends on
    // the store accepting it. Any caught error gives null.
    try {
      DocumentRevision rev = this.mLocalDocumentStore.database().read(new JSONObject(json).getString("id"));
      rev.setBody(DocumentBodyFactory.create(json.getBytes(StandardCharsets.UTF_8)));
      saved = this.mLocalDocumentStore.database().update(rev);
    } catch (JSONException e) {
      e.getMessage();
    } catch (AttachmentException e) {
      e.getMessage();
    } catch (DocumentNotFoundException e) {
      e.getMessage();
    } catch (ConflictException e) {
      e.getMessage();
    } catch (DocumentStoreException e) {
      e.getMessage();
    }
    if (null == saved) {
      return null;
    }
    return saved.getId();
  }

  /**
   * Each map in sortItems maps field names to a direction. For example,
   * [{"date":"DESC"},{"name":"asc"}] sorts by date descending, then name ascending. It also asks
   * the store for an index on date and name named "date_name" before every sorted query. The
   * result is null when nothing matches.
   */
  public Map<String, Object> queryData(Map<String, Object> query, long skip, long limit, ArrayList<Map<String, Object>> sortItems) {
    List<FieldSort> lstSorts = null;
    if (null != sortItems && sortItems.size() > 0) {
      lstSorts = new ArrayList<>();
      List<FieldSort> lstIndexes = new ArrayList<>();
      for (Map<String, Object> sort : sortItems) {
        for (String key : sort.keySet()) {
          // The comparison ignores case, and any other value, including null, sorts ascending.
          if (StringUtils.equalsIgnoreCase("DESC", (String) sort.get(key))) {
            lstSorts.add(new FieldSort(key, FieldSort.Direction.DESCENDING));
          } else {
            lstSorts.add(new FieldSort(key, FieldSort.Direction.ASCENDING));
          }
          // The index always lists the fields in ascending order, whatever direction the sort
          // uses.
          lstIndexes.add(new FieldSort(key, FieldSort.Direction.ASCENDING));
        }
      }
      if (null != lstIndexes && lstIndexes.size() > 0) {
        try {
          // index name is the sorted field names joined by "_"
          StringBuilder indexKey = new StringBuilder("");
          for (FieldSort index : lstIndexes) {
            indexKey.append(index.field).append("_");
          }
          // Removes the trailing "_". For the fields date and name this leaves "date_name".
          indexKey.delete(indexKey.length() - 1, indexKey.length());
          mLocalDocumentStore.query().createJsonIndex(lstIndexes, indexKey.toString());
        } catch (QueryException e) {
          e.getMessage();
        }
      }
    }
    QueryResult resultSet;
    try {
      // Passing null for the fields returns whole document bodies.
      resultSet = this.mLocalDocumentStore.query().find(query, skip, limit, null, lstSorts);
    } catch (QueryException e) {
      resultSet = null;
      e.getMessage();
    }
    if (null == resultSet) {
      return null;
    }
    JSONArray lst = new JSONArray();
    // Each body gets its id and is converted through docBodyMapToJSON. Bodies that fail JSON
    // conversion are skipped rather than ending the query.
    for (DocumentRevision rev : resultSet) {
      Map<String, Object> res = rev.getBody().asMap();
      if (null != res && res.size() > 0) {
        res.put("id", rev.getId());
        try {
          lst.put(new JSONObject(JSONUtils.docBodyMapToJSON(res)));
        } catch (JSONException e) {
          e.getMessage();
        }
      }
    }
    if (lst.length() > 0) {
      JSONObject jsondata = new JSONObject();
      try {
        jsondata.put("data", lst);
      } catch (JSONException e) {
        e.getMessage();
      }
      return JSONUtils.JSONToMap(jsondata.toString());
    }
    return null;
  }
}
