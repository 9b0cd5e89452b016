// Stand-in for the push console server (the real one can't be had): a plain local HTTP server on
// 127.0.0.1 (port 5990, or PORT / the first argument) that answers the form-encoded POSTs of the
// push library and the podcast workers, keeps every device, channel, push state and podcast it
// was sent, and shows them at GET /api/requests and GET /api/devices (JSON). With PUSH_CONSOLE_LOG
// set, each request is also appended to that file, one JSON line each. Node's http module only.
'use strict';
const http = require('http');
const fs = require('fs');

const port = Number(process.argv[2] || process.env.PORT || 5990);
const requests = [];          // every POST: {path, fields, time}
const devices = {};           // dk -> {config, channels, states, podcasts, usercode}
let nextUserCode = 1;

function device(dk) {
  if (!devices[dk]) devices[dk] = {config: {}, channels: [], states: [], podcasts: []};
  return devices[dk];
}

// each route answers from the form fields; error < 0 tells the app that the call failed
const routes = {
  '/api/register': (f) => {
    if (!f.pk || !f.as || !f.dk) return {error: -1, errDescr: 'pk, as and dk are required'};
    const d = device(f.dk);
    Object.assign(d.config, f);
    if (!d.usercode) d.usercode = 'u' + nextUserCode++;
    return {error: 0, usercode: d.usercode};
  },
  '/api/update': (f) => {
    if (!f.as || !f.dk) return {error: -1, errDescr: 'as and dk are required'};
    const d = device(f.dk);
    if ('chn' in f) d.channels = f.chn ? f.chn.split(',') : [];
    for (const k of Object.keys(f)) if (k !== 'chn') d.config[k] = f[k];
    return {error: 0};
  },
  '/api/pushState': (f) => {
    if (!f.as || !f.dk || !f.pid || !f.state) return {error: -1, errDescr: 'as, dk, pid and state are required'};
    device(f.dk).states.push({pid: f.pid, state: f.state, ts: f.ts, v: f.v});
    return {error: 0};
  },
  '/api/subscribePodcast': (f) => {
    if (!f.dk || !f.podcastId) return {error: -1, message: 'dk and podcastId are required'};
    const d = device(f.dk);
    if (!d.podcasts.includes(f.podcastId)) d.podcasts.push(f.podcastId);
    return {error: 0, message: 'subscribed'};
  },
  '/api/unsubscribePodcast': (f) => {
    if (!f.dk || !f.podcastId) return {error: -1, message: 'dk and podcastId are required'};
    const d = device(f.dk);
    d.podcasts = d.podcasts.filter((p) => p !== f.podcastId);
    return {error: 0, message: 'unsubscribed'};
  },
};

function send(res, status, body) {
  res.writeHead(status, {'Content-Type': 'application/json'});
  res.end(JSON.stringify(body));
}

http.createServer((req, res) => {
  const path = req.url.split('?')[0];
  if (req.method === 'GET' && path === '/api/requests') return send(res, 200, requests);
  if (req.method === 'GET' && path === '/api/devices') return send(res, 200, devices);
  const route = routes[path];
  if (req.method !== 'POST' || !route) return send(res, 404, {error: -1, errDescr: 'unknown ' + req.method + ' ' + path});
  let body = '';
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    const fields = Object.fromEntries(new URLSearchParams(body));
    const entry = {path, fields, time: new Date().toISOString()};
    requests.push(entry);
    if (process.env.PUSH_CONSOLE_LOG) fs.appendFileSync(process.env.PUSH_CONSOLE_LOG, JSON.stringify(entry) + '\n');
    send(res, 200, route(fields));
  });
}).listen(port, '127.0.0.1', () => console.log('push console stand-in on http://127.0.0.1:' + port + '/'));
