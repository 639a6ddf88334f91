// Stands in for the YouTube and VKontakte video pages and their media CDNs (progressive MP4s), for the app's streaming tests.
const http = require('http'), fs = require('fs');
const Q = [240, 360, 720, 1080], RATE = +(process.env.VIDEO_RATE || 131072); // bytes/s, 0 = unpaced
http.createServer((req, res) => {
  const p = req.url.split('?')[0], base = 'http://' + (req.headers.host || '127.0.0.1:8096') + '/media/clip.';
  const page = s => res.writeHead(200, { 'Content-Type': 'text/html; charset=utf-8' }).end('<!DOCTYPE html>\n<html><body>\n' + s + '\n</body></html>\n');
  if (p == '/youtube') return page('<script>var ytInitialPlayerResponse = {"streamingData":{"formats":[' + Q.map((q, i) =>
    `{"itag":${18 + i},"url":"${base}${q}.mp4?itag=${18 + i}\\u0026mime=video%2Fmp4","mimeType":"video/mp4; codecs=\\"avc1.42C01E, mp4a.40.2\\"","height":${q},"quality":"h${q}","qualityLabel":"${q}p"}`).join(',\n') + ']}};</script>');
  if (p == '/empty') return page(''); // lists no quality
  if (p == '/vkontakte') return page('<video controls>\n' + Q.map(q => `<source src="${base}${q}.mp4?extra=vk" type="video/mp4">`).join('\n') + '\n</video>');
  const m = /^\/media\/(clip\.\d+\.mp4)$/.exec(p), f = m && __dirname + '/media/' + m[1];
  if (!f || !fs.existsSync(f)) return res.writeHead(404).end();
  let b = fs.readFileSync(f), n = b.length, r = /bytes=(\d+)-(\d*)/.exec(req.headers.range || ''), h = { 'Content-Type': 'video/mp4', 'Accept-Ranges': 'bytes' };
  if (r && +r[1] >= n) return res.writeHead(416, { 'Content-Range': 'bytes */' + n }).end();
  if (r) b = b.subarray(+r[1], r[2] ? +r[2] + 1 : n), h['Content-Range'] = `bytes ${r[1]}-${+r[1] + b.length - 1}/${n}`;
  res.writeHead(r ? 206 : 200, { ...h, 'Content-Length': b.length });
  if (req.method == 'HEAD' || !RATE) return res.end(req.method == 'HEAD' ? '' : b);
  (function send() { // paced, so buffering takes measurable time
    if (res.destroyed) return;
    if (!b.length) return res.end();
    res.write(b.subarray(0, RATE / 20)), b = b.subarray(RATE / 20), setTimeout(send, 50);
  })();
}).listen(8096, '127.0.0.1');
