// Stand-in for the ranking service (setting rendator.rankingService, app/ranking/RankingFetcherImpl)
// and its map tiles (pl/rendator/rendator/map/RankingsTileProvider), on 127.0.0.1:8095. The
// ranking is computed from the test results the app saved on the Parse server (classes Latency,
// Download, Upload) whose start position lies in the box: `output` holds one row per operator, best
// first, and the all-operators values are `summary` only (results without an operator count there
// alone). The path's last three numbers (0/0/<zoom or 10>) are not used.
'use strict';
const http = require('http'), zlib = require('zlib');
const PARSE = process.env.PARSE_URL || 'http://127.0.0.1:1337/parse';
const HEADERS = {
  'X-Parse-Application-Id': process.env.PARSE_APP_ID || 'rendator',
  'X-Parse-Master-Key': process.env.PARSE_MASTER_KEY || 'rendator-master',
};
// NetworkType codes (TelephonyManager) by URL flag: 0 GSM, 1 3G, 2 LTE (5G counted as LTE).
const GEN = { 1: 0, 2: 0, 4: 0, 7: 0, 11: 0, 16: 0, 3: 1, 5: 1, 6: 1, 8: 1, 9: 1, 10: 1, 12: 1, 14: 1,
  15: 1, 17: 1, 100: 1, 13: 2, 18: 2, 19: 2, 20: 2, 101: 2 };

async function results(cls, neLat, swLat) {
  const where = { startPosLatitude: { $gte: swLat, $lte: neLat } };
  const r = await fetch(`${PARSE}/classes/${cls}?limit=10000&where=${encodeURIComponent(JSON.stringify(where))}`,
    { headers: HEADERS });
  if (!r.ok) throw new Error(`${cls}: ${r.status}`);
  return (await r.json()).results.map(o => Object.assign(o, { cls }));
}

const avg = (s, n, f = 1) => (n ? +(s / n / f).toFixed(2) : -1);

// Each row: data[1..3] are ping (ms), download and upload (Mbit/s), or for the signal layer the
// quality (dBm + 140, the 3GPP RSRP scale), the number of samples and their share (%).
async function ranking([neLat, neLng, swLat, swLng, gsm, g3, lte, cmd]) {
  const flags = [gsm, g3, lte].map(f => f == '1');
  const inLng = x => (+swLng <= +neLng ? x >= +swLng && x <= +neLng : x >= +swLng || x <= +neLng);
  const all = (await Promise.all(['Latency', 'Download', 'Upload'].map(c => results(c, +neLat, +swLat))))
    .flat().filter(o => inLng(o.startPosLongitude) &&
      (o.startNetType in GEN ? flags[GEN[o.startNetType]] : flags.every(Boolean)));
  const rows = new Map([['', { name: 'All operators', code: '0' }]]);
  const add = (row, k, v) => ((row[k] = (row[k] || 0) + v), (row[k + 'N'] = (row[k + 'N'] || 0) + 1));
  for (const o of all) {
    const code = o.startNetOperator;
    if (code && !rows.has(code)) rows.set(code, { name: o.startNetOperatorName || code, code });
    for (const row of code ? [rows.get(''), rows.get(code)] : [rows.get('')]) {
      if (o.startDbm >= -140 && o.startDbm < 0) add(row, 'sig', o.startDbm + 140);
      if (!o.success) continue;
      if (o.cls == 'Latency' && o.rttAvg > 0) add(row, 'ping', o.rttAvg);
      if (o.cls == 'Download' && o.speed > 0) add(row, 'down', o.speed);
      if (o.cls == 'Upload' && o.speed > 0) add(row, 'up', o.speed);
    }
  }
  const total = rows.get('').sigN || 0;
  const signal = cmd == 'sllpgm';
  const values = r => (signal
    ? [avg(r.sig, r.sigN), r.sigN || 0, avg(100 * (r.sigN || 0), total)]
    : [avg(r.ping, r.pingN, 1e6), avg(r.down, r.downN, 125e3), avg(r.up, r.upN, 125e3)]);
  // Best first: by signal quality, download, upload (higher is better) or ping (lower is better).
  const [i, dir] = { sllpgm: [0, 1], urftpdllpg: [1, 1], urftpullpg: [2, 1], urplpg: [0, -1] }[cmd] || [];
  if (!dir) throw new Error(`unknown command ${cmd}`);
  const score = v => (v[i] < 0 ? -Infinity : dir * v[i]);
  const [first, ...ops] = [...rows.values()].map(r => ({
    r, v: values(r), n: (signal ? r.sigN : (r.pingN || 0) + (r.downN || 0) + (r.upN || 0)) || 0 }));
  ops.sort((a, b) => score(b.v) - score(a.v) || 0);
  return {
    output: ops.filter(o => o.n).map(({ r, v, n }) => ({
      name: r.name, code: r.code, data: [{ value: n }, ...v.map(value => ({ value }))] })),
    summary: first.v,
  };
}

// One solid, half-transparent 256x256 RGBA tile, built once.
function chunk(type, data) {
  const b = Buffer.alloc(12 + data.length);
  b.writeUInt32BE(data.length);
  b.write(type, 4, 'latin1');
  data.copy(b, 8);
  b.writeUInt32BE(zlib.crc32(b.subarray(4, 8 + data.length)), 8 + data.length);
  return b;
}
const ihdr = Buffer.from([0, 0, 1, 0, 0, 0, 1, 0, 8, 6, 0, 0, 0]);
const row = Buffer.alloc(1025).fill(Buffer.from([40, 160, 90, 110]), 1);
const TILE = Buffer.concat([Buffer.from('89504e470d0a1a0a', 'hex'), chunk('IHDR', ihdr),
  chunk('IDAT', zlib.deflateSync(Buffer.concat(Array(256).fill(row)))), chunk('IEND', Buffer.alloc(0))]);

http.createServer(async (req, res) => {
  const p = req.url.split('?')[0].split('/').slice(1);
  const send = (code, type, body) => res.writeHead(code, { 'Content-Type': type }).end(body);
  if (p.slice(0, 3).join('/') != 'app/pl/getrankings') return send(404, 'text/plain', 'not found\n');
  if (p[3] == 'tile') return send(200, 'image/png', TILE);
  if (p[3] != 'ranking' || p.length < 12) return send(404, 'text/plain', 'not found\n');
  try {
    send(200, 'application/json', JSON.stringify(await ranking(p.slice(4))));
  } catch (e) {
    console.error(`ranking: ${e.message}`);
    send(502, 'text/plain', e.message + '\n');
  }
}).listen(+process.env.RANKING_PORT || 8095, '127.0.0.1');
