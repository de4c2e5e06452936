// Stand-in for the song-lookup server that ApiClient calls, which cannot be had here.
// Answers GET /resolve?url=<scanned URL> from the playlist files that PlaylistDatabase reads.
// Start: node stubs/song-server.js [port]   (listens on 127.0.0.1, port 8080 unless given)
'use strict';
const http = require('http');
const fs = require('fs');
const path = require('path');

const dir = path.join(__dirname, '..', 'src', 'main', 'assets', 'playlists');
const readJson = (name) => JSON.parse(fs.readFileSync(path.join(dir, name), 'utf8'));

function resolve(scannedUrl) {
  // The first playlist whose matcher is found in the URL decides; its group 1 is the song's number.
  for (const entry of readJson('all.json')) {
    if (!entry.matcher || entry.available === false) continue;
    const [, body, flags] = /^\/(.*)\/([a-z]*)$/.exec(entry.matcher);
    const match = new RegExp(body, flags).exec(scannedUrl);
    if (!match) continue;
    const song = readJson(entry.id + '.json').songs[String(Number(match[1]))];
    if (!song) return { found: false };
    const providers = {};
    for (const [key, regions] of Object.entries(song.providers || {})) {
      const url = Object.values(regions).find((u) => u);
      if (url) providers[key] = url;
    }
    return { found: true, title: song.title, artist: song.artistName, playlist: entry.name, providers };
  }
  return { found: false };
}

const port = Number(process.argv[2] || 8080);
http.createServer((req, res) => {
  const url = new URL(req.url, 'http://127.0.0.1');
  if (req.method !== 'GET' || url.pathname !== '/resolve' || !url.searchParams.has('url')) {
    res.writeHead(404).end();
    return;
  }
  try {
    const answer = JSON.stringify(resolve(url.searchParams.get('url')));
    res.writeHead(200, { 'Content-Type': 'application/json; charset=utf-8' }).end(answer);
  } catch (e) {
    res.writeHead(500, { 'Content-Type': 'text/plain; charset=utf-8' }).end(String(e.message));
  }
}).listen(port, '127.0.0.1', () => console.log(`song-lookup stand-in on http://127.0.0.1:${port}`));
