// Stand-in for the speed-test peers of the static targets (app/model/Target.java), on 127.0.0.1:
// TCP 8888 (TILETON_TCP: "UP" ping, HTTP download/upload, warm-up file), 8080 and 8008 (ALKOO line
// protocol: HI, PING, DOWNLOAD, UPLOAD), UDP 5005 and HTTP 80 (TILETON). Every TCP port speaks both
// the line and the HTTP protocol. It acts like a remote server: a ping takes about 10 ms each way,
// transfers run at RATE per connection in bursts, so the client's reads come short and its writes
// block, which is what ends each of its samples.
'use strict';
const net = require('net'), dgram = require('dgram');
const HOST = process.env.PEER_HOST || '127.0.0.1';
const DELAY = 10, TICK = 20, RATE = 20e3; // ms each way, ms per burst or pause, bytes per ms
const BURST = Buffer.alloc(RATE * TICK - 7, 'x'); // no multiple of the client's 1 KiB * 4^n buffer
const FILE = Buffer.alloc(102400, 'x');

// Endless body until the client closes: a burst per tick once the last one has left.
function pour(s) {
  const t = setInterval(() => s.writableLength || s.write(BURST), TICK);
  s.on('close', () => clearInterval(t));
}

// Reads to the end at RATE, pausing at least TICK each time it is ahead.
function sink(s) {
  let got = 0;
  const t0 = Date.now();
  s.on('data', b => {
    const ahead = (got += b.length) / RATE - (Date.now() - t0);
    if (ahead > 0) s.pause(), setTimeout(() => s.resume(), Math.max(ahead, TICK));
  });
}

function serve(s) {
  let buf = '';
  const to = f => (s.removeListener('data', feed), f(s));
  s.setNoDelay(true).on('error', () => {}).on('data', feed);
  function feed(d) {
    buf += d.toString('latin1');
    for (;;) {
      if (/^(GET|POST) /.test(buf)) {
        const e = buf.indexOf('\r\n\r\n');
        if (e < 0) return;
        const head = buf.slice(0, e), path = head.split(' ')[1];
        buf = buf.slice(e + 4);
        if (head[0] == 'P') {
          if (/\nexpect: *100-continue/i.test(head)) s.write('HTTP/1.1 100 Continue\r\n\r\n');
          return to(sink);
        }
        if (path.startsWith('/tests/download/')) {
          s.write('HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nConnection: close\r\n\r\n');
          return to(pour);
        }
        const f = path == '/testfile/100kb.bin';
        s.write(`HTTP/1.1 ${f ? '200 OK' : '404 Not Found'}\r\nContent-Type: application/octet-stream\r\n` +
          `Content-Length: ${f ? FILE.length : 0}\r\n\r\n`);
        if (f) s.write(FILE);
        continue;
      }
      const n = buf.indexOf('\n');
      if (n < 0) return;
      const cmd = buf.slice(0, n).trim().split(' ')[0];
      buf = buf.slice(n + 1);
      if (cmd == 'HI') s.write('HELLO\n');
      else if (cmd == 'UP' || cmd == 'PING') setTimeout(() => {
        const t = Date.now(); // the server's time stamp, halfway through the round trip
        setTimeout(() => s.write(`${cmd == 'UP' ? 'DOWN' : 'PONG'} ${t}\n`), DELAY);
      }, DELAY);
      else if (cmd == 'DOWNLOAD') return to(pour);
      else if (cmd == 'UPLOAD') return to(sink);
    }
  }
}

for (const port of [8888, 8080, 8008, 80])
  net.createServer(serve).on('error', e => console.error(`peer: tcp ${port}: ${e.message}`)).listen(port, HOST);

// UDP ping: the 16-byte probe (sequence, seconds, microseconds, type 0x9000) comes back as 0x6000.
const u = dgram.createSocket('udp4');
u.on('message', (m, r) => {
  if (m.length != 16 || m.readUInt32BE(12) != 0x9000) return;
  m.writeUInt32BE(0x6000, 12);
  setTimeout(() => u.send(m, r.port, r.address), 2 * DELAY);
}).on('error', e => console.error(`peer: udp 5005: ${e.message}`)).bind(5005, HOST);
