// Seeds the content server from seed.json: each key is a database, created anew, and its documents
// (attachments inline, base64) are written with _bulk_docs.
const base = process.argv[2] || 'http://127.0.0.1:5984';
const seed = require('./seed.json');

(async () => {
  for (const [db, docs] of Object.entries(seed)) {
    const url = base + '/' + encodeURIComponent(db);
    await fetch(url, { method: 'DELETE' });
    const created = await fetch(url, { method: 'PUT' });
    if (!created.ok) throw new Error('PUT ' + db + ': ' + created.status);
    const res = await fetch(url + '/_bulk_docs', {
      method: 'POST',
      headers: { 'Content-Type': 'application/json' },
      body: JSON.stringify({ docs }),
    });
    const failed = (await res.json()).filter((r) => r.error);
    if (!res.ok || failed.length) throw new Error('_bulk_docs ' + db + ': ' + JSON.stringify(failed));
    console.log('seeded ' + db + ': ' + docs.length + ' docs');
  }
})().catch((e) => { console.error(e.message); process.exit(1); });
