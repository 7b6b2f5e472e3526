# Builds the app's data assets from the SQL text in src/main/data (standard library only):
# country_guide.zip (country_guide/country_guide.db), user.db, category.zip (a placeholder PNG under
# category/ and images/ for every image name the content rows name), audios.zip (a short WAV under
# audios/ for every file the phrase rows name), the map marker PNGs (markers*/) and the more-apps frames (more_app_*/); and the image bucket's files
# in OUT_DIR/../bucket (served by stubs/localserver/ImageBucket): each inapp_pkg pack as <zip_name>.zip (a larger
# placeholder PNG for every image its dataset table names), images/<name> and category/<name> (the grids' tiles) and
# the cross-promotion pictures (user.db's and promotions.json's).
# Usage: data.py SRC_DIR OUT_DIR
import colorsys, io, json, math, os, sqlite3, struct, sys, tempfile, wave, zipfile, zlib

src, out = sys.argv[1], sys.argv[2]
promotions = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'stubs', 'localserver', 'data', 'promotions.json')
os.makedirs(out, exist_ok=True)
bucket = os.path.join(out, '..', 'bucket')
outs = [os.path.join(out, f) for f in ('country_guide.zip', 'user.db', 'category.zip', 'audios.zip', 'markers/Marker.png',
                                       '../bucket/heritage_images.zip', 'more_app_game/gaming_apps0028.png')]
ins = [os.path.join(src, f) for f in os.listdir(src)] + [os.path.abspath(__file__), promotions]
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


def write_zip(name, entries, folder=out):
    with zipfile.ZipFile(os.path.join(folder, name), 'w', zipfile.ZIP_DEFLATED) as z:
        for arc, data in sorted(entries.items()):
            info = zipfile.ZipInfo(arc, (1980, 1, 1, 0, 0, 0))
            info.compress_type, info.external_attr = zipfile.ZIP_DEFLATED, 0o644 << 16
            z.writestr(info, data)


user = build_db('user.sql', os.path.join(out, 'user.db'))
promos = {u.rsplit('/', 1)[1] for (u,) in user.execute("select imageUrl from cross_promotion where imageUrl like '%/example-bucket/%'")}
user.close()
with open(promotions, encoding='utf-8') as f:
    promos |= {a['image_url'].rsplit('/', 1)[1] for apps in json.load(f)['promotions'].values() for a in apps
               if '/example-bucket/' in a['image_url']}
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
    packs = {z: {i for (i,) in con.execute(f'select image from [{d}] where image is not null')}
             for (z, d) in con.execute('select zip_name, dataset from inapp_pkg')}
    con.close()
    with open(db, 'rb') as f:
        write_zip('country_guide.zip', {'country_guide/country_guide.db': f.read()})
folders = ('category', 'images')  # a picture stands under both, in the assets and in the bucket
write_zip('category.zip', {f'{d}/{n}': png(n) for n in images for d in folders})
write_zip('audios.zip', {f'audios/{a}': wav(a) for a in audios})
for d in folders:
    os.makedirs(os.path.join(bucket, d), exist_ok=True)
for z, names in packs.items():
    write_zip(z + '.zip', {n: png(n + z, 128) for n in names}, bucket)
for n in images | promos:
    for d in folders if n in images else ('',):
        with open(os.path.join(bucket, d, n), 'wb') as f:
            f.write(png(n))
for d in ('markers', 'markers360', 'markers410'):
    os.makedirs(os.path.join(out, d), exist_ok=True)
    for m in [t + 'Marker' for t in maps] + ['Marker', 'currentMarker', 'currentMultipleMarker', 'currentMultipleMarker1',
                                            'selectedMarker', 'selectedMarkerRunning', 'user_position']:
        with open(os.path.join(out, d, m + '.png'), 'wb') as f:
            f.write(png(m, 32))
for d, p in (('more_app_classic', 'classical_apps'), ('more_app_game', 'gaming_apps')):  # the more-apps tiles' frames
    os.makedirs(os.path.join(out, d), exist_ok=True)
    for i in range(1, 31, 3):
        with open(os.path.join(out, d, f'{p}00{i}.png'), 'wb') as f:
            f.write(png(f'{p}{i}', 48))
