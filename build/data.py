# Builds the app's data assets from the SQL text in src/main/data (standard library only):
# country_guide.zip (country_guide/country_guide.db), user.db, category.zip (a placeholder PNG under
# category/ and images/ for every image name the content rows name), audios.zip (a short WAV under
# audios/ for every file the phrase rows name) and the map marker PNGs (markers*/).
# Usage: data.py SRC_DIR OUT_DIR
import colorsys, io, math, os, sqlite3, struct, sys, tempfile, wave, zipfile, zlib

src, out = sys.argv[1], sys.argv[2]
os.makedirs(out, exist_ok=True)
outs = [os.path.join(out, f) for f in ('country_guide.zip', 'user.db', 'category.zip', 'audios.zip', 'markers/Marker.png')]
ins = [os.path.join(src, f) for f in os.listdir(src)] + [os.path.abspath(__file__)]
if all(map(os.path.exists, outs)) and min(map(os.path.getmtime, outs)) > max(map(os.path.getmtime, ins)):
    sys.exit(0)


def build_db(sql, path):
    if os.path.exists(path):
        os.remove(path)
    con = sqlite3.connect(path)
    with open(os.path.join(src, sql), encoding='utf-8') as f:
        con.executescript(f.read())
    con.commit()
    return con


def png(name, size=64):  # one solid colour per name
    r, g, b = (int(c * 255) for c in colorsys.hsv_to_rgb(zlib.crc32(name.encode()) % 360 / 360, 0.6, 0.85))
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    raw = (b'\0' + bytes((r, g, b)) * size) * size
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', size, size, 8, 2, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def wav(name):  # 0.3 s sine, pitch by name
    buf, hz = io.BytesIO(), 300 + zlib.crc32(name.encode()) % 600
    with wave.open(buf, 'wb') as w:
        w.setparams((1, 2, 8000, 0, 'NONE', 'not compressed'))
        w.writeframes(b''.join(struct.pack('<h', int(8000 * math.sin(2 * math.pi * hz * i / 8000))) for i in range(2400)))
    return buf.getvalue()


def write_zip(name, entries):
    with zipfile.ZipFile(os.path.join(out, name), 'w', zipfile.ZIP_DEFLATED) as z:
        for arc, data in sorted(entries.items()):
            info = zipfile.ZipInfo(arc, (1980, 1, 1, 0, 0, 0))
            info.compress_type, info.external_attr = zipfile.ZIP_DEFLATED, 0o644 << 16
            z.writestr(info, data)


build_db('user.sql', os.path.join(out, 'user.db')).close()
with tempfile.TemporaryDirectory() as tmp:
    db = os.path.join(tmp, 'country_guide.db')
    con = build_db('country_guide.sql', db)
    images = {'contribution.png'}
    for (t,) in con.execute("select name from sqlite_master where type = 'table'").fetchall():
        if 'image' in [c[1] for c in con.execute(f'pragma table_info([{t}])')]:
            images |= {i for (i,) in con.execute(f'select image from [{t}] where image is not null')}
    # names the code builds itself: phrase category icons and country pictures
    images |= {f'key_cat_{v}.png' for row in con.execute("select * from ld_word_category where type = 'category'")
               for v in row[2:] if v}
    images |= {f'{c.lower()}.jpg' for (c,) in con.execute('select distinct country from ed_city_master')}
    audios = {m.split('|')[2].split('=')[1] for (m,) in con.execute('select MACEDONIAN from ld_word')}
    maps = [t for (t,) in con.execute("select distinct table_name from category where flag_detail_view = 'map_view'")]
    con.close()
    with open(db, 'rb') as f:
        write_zip('country_guide.zip', {'country_guide/country_guide.db': f.read()})
write_zip('category.zip', {f'{d}/{n}': png(n) for n in images for d in ('category', 'images')})
write_zip('audios.zip', {f'audios/{a}': wav(a) for a in audios})
for d in ('markers', 'markers360', 'markers410'):
    os.makedirs(os.path.join(out, d), exist_ok=True)
    for m in [t + 'Marker' for t in maps] + ['Marker', 'currentMarker', 'currentMultipleMarker', 'currentMultipleMarker1',
                                            'selectedMarker', 'selectedMarkerRunning', 'user_position']:
        with open(os.path.join(out, d, m + '.png'), 'wb') as f:
            f.write(png(m, 32))
