-- Content database country_guide.db (read by GuideDatabase and the recipe DatabaseHelper).
-- Text conventions: "~~" = line break, "@#@" = list separator; ids are unique across all entity tables.

-- Home categories; table_name names the table holding the entities. The last row ('places', not
-- shown on home) is the entity directory view: getFirstCategoryTable and getPlaceDetails read it.
CREATE TABLE category (cat_id INTEGER PRIMARY KEY, cat_name TEXT, name_to_show TEXT, image TEXT,
  flag_detail_view TEXT, table_name TEXT, columns TEXT, contribution TEXT, is_free INTEGER,
  data_line TEXT, show_on_home INTEGER, sequence_id INTEGER, dataset_code TEXT);
INSERT INTO category VALUES
(1,'Art & History','Art & History Aficionados','art & history aficionados.png','map_view','heritage','description,address,opening_hours,entry_fee,latitude,longitude','name,category,city,description,address,opening_hours,latitude,longitude,image',1,'places',1,1,'places'),
(2,'Spiritual','Spiritual Sanctuaries','spiritual sanctuaries.png','map_view','religious','description,address,opening_hours,entry_fee,latitude,longitude','name,category,city,description,address,opening_hours,latitude,longitude,image',1,'places',1,2,'places'),
(3,'Nature','Nature Nomads','nature nomads.png','map_view','nature','description,address,opening_hours,entry_fee,latitude,longitude','name,category,city,description,address,opening_hours,latitude,longitude,image',1,'places',1,3,'places'),
(4,'Cuisine','Cuisine','cuisine.png','food_view','recipes','category,description,servings,taste,cooking_type,cooking_time','name,category,description,servings,cooking_time,image',1,'food',1,4,'food'),
(5,'Routes','Routes','routes.png','route_view','route','category,description,distance,duration','name,category,city,description,image',1,'routes',1,5,'routes'),
(6,'Flora','Flora','flora.png','list_view','flora','category,scientific_name,habitat,flowering_season,description','name,category,scientific_name,habitat,description,image',1,'nature',1,6,'nature'),
(7,'Fauna','Fauna','fauna.png','list_view','animal','category,scientific_name,habitat,conservation_status,description','name,category,scientific_name,habitat,description,image',1,'nature',1,7,'nature'),
(8,'Celebrities','Celebrities Cells','celebrities cells.png','list_view','Celebrity_Cells','category,profession,born_on,died_on,birthplace,description','name,category,profession,born_on,birthplace,description,image',0,'people',1,8,'people'),
(9,'Language','Lingo Sense','lingo sense.png','language_view','ld_word','ENGLISH,GERMAN,FRENCH',NULL,1,'language',1,9,'language'),
(10,'Cities','Cities','cities.png',NULL,'ed_city_master',NULL,NULL,1,'cities',1,10,NULL),
(11,'Facts','Facts','facts.png',NULL,'fact',NULL,NULL,1,'reading',1,11,NULL),
(12,'Events','Historical Events','historical events.png',NULL,'event',NULL,NULL,1,'reading',1,12,NULL),
(13,'Outlook','Geo & Socio Outlook','geo & socio outlook.png',NULL,'country_detail','id,Country_Name,capital,official_language,population,area,currency,calling_code,time_zone,independence',NULL,1,'reading',1,13,NULL),
(14,'News','What''s News','what''s news.png',NULL,'news',NULL,NULL,1,'reading',1,14,NULL),
(15,'Places','Places','nature nomads.png','map_view','places','description,address,opening_hours,entry_fee,latitude,longitude','name,category,city,description,address,opening_hours,latitude,longitude,image',1,'directory',0,15,'places');

-- Places: three map tables of one shape, joined by the view "places" (the entity directory).
CREATE TABLE heritage (id INTEGER PRIMARY KEY, name TEXT, category TEXT, city TEXT, country TEXT,
  latitude TEXT, longitude TEXT, image TEXT, description TEXT, address TEXT, opening_hours TEXT,
  entry_fee TEXT, rank INTEGER, is_free INTEGER, is_new INTEGER, soundex TEXT);
CREATE TABLE religious AS SELECT * FROM heritage WHERE 0;
CREATE TABLE nature AS SELECT * FROM heritage WHERE 0;
INSERT INTO heritage VALUES
(101,'Skopje Fortress','Fortress','Skopje','North Macedonia',42.0006,21.4335,'skopje_fortress.png','Medieval fortress (Kale) above the Vardar with views over the city.','Samoilova, Skopje','08:00-19:00','Free',95,1,0,'S120 F636'),
(102,'Stone Bridge','Monument','Skopje','North Macedonia',41.9981,21.4325,'stone_bridge.png','15th-century Ottoman bridge, the symbol of Skopje.','Macedonia Square, Skopje','Always open','Free',90,1,1,'S350 B632'),
(103,'Museum of the Macedonian Struggle','Museum','Skopje','North Macedonia',41.9993,21.4339,'museum_struggle.png','Wax figures and paintings telling the story of independence.','Dimitrija Chupovski, Skopje','10:00-18:00, closed Mondays','300 MKD',70,0,0,'M250 M235 S362'),
(104,'Samuel''s Fortress','Fortress','Ohrid','North Macedonia',41.1156,20.7935,'samuels_fortress.png','Walls of Tsar Samuel''s 10th-century capital on the hill of Ohrid.','Gorna Porta, Ohrid','09:00-19:00','60 MKD',92,1,0,'S540 F636'),
(105,'Ancient Theatre of Ohrid','Archaeological Site','Ohrid','North Macedonia',41.1150,20.7967,'ancient_theatre.png','Hellenistic theatre from 200 BC, still used for summer concerts.','Old Town, Ohrid','Always open','Free',80,0,1,'A525 T360 O630'),
(106,'Heraclea Lyncestis','Archaeological Site','Bitola','North Macedonia',41.0107,21.3418,'heraclea.png','Ancient city founded by Philip II, famous for its floor mosaics.','2 km south of Bitola','09:00-17:00','100 MKD',85,0,0,'H624 L522'),
(107,'Bitola Clock Tower','Monument','Bitola','North Macedonia',41.0311,21.3347,'bitola_clock_tower.png','17th-century tower in the heart of the old bazaar.','Magnolia Square, Bitola','Always open','Free',60,1,0,'B340 C420 T600');
INSERT INTO religious VALUES
(201,'Church of St. John at Kaneo','Church','Ohrid','North Macedonia',41.1111,20.7886,'st_john_kaneo.png','13th-century church on a cliff above Lake Ohrid.','Kaneo, Ohrid','09:00-18:00','100 MKD',98,1,0,'C620 J500 K500'),
(202,'Monastery of St. Naum','Monastery','Ohrid','North Macedonia',40.9136,20.7408,'st_naum.png','Monastery by the springs of the Black Drim, founded in 905.','29 km south of Ohrid','07:00-20:00','Free',93,1,0,'M523 N500'),
(203,'Plaoshnik','Church','Ohrid','North Macedonia',41.1125,20.7906,'plaoshnik.png','Rebuilt church of St. Clement and Panteleimon, seat of the first Slavic university.','Plaoshnik, Ohrid','09:00-17:00','100 MKD',75,0,1,'P425'),
(204,'Mustafa Pasha Mosque','Mosque','Skopje','North Macedonia',42.0010,21.4361,'mustafa_pasha.png','Ottoman mosque of 1492 near the fortress.','Samoilova, Skopje','Outside prayer times','Free',72,0,0,'M231 P200 M200'),
(205,'Church of St. Saviour','Church','Skopje','North Macedonia',42.0003,21.4347,'st_saviour.png','Half-sunken church with a carved walnut iconostasis.','Macedonia Street, Skopje','09:00-15:00','120 MKD',65,0,0,'C620 S160'),
(206,'Yeni Mosque','Mosque','Bitola','North Macedonia',41.0322,21.3353,'yeni_mosque.png','16th-century mosque now used as an art gallery.','Shirok Sokak, Bitola','10:00-18:00','Free',55,1,1,'Y500 M200'),
(207,'Treskavec Monastery','Monastery','Prilep','North Macedonia',41.4083,21.5297,'treskavec.png','Remote mountain monastery above Prilep with 14th-century frescoes.','Zlatovrv, Prilep','08:00-16:00','Free',60,0,0,'T621 M523');
INSERT INTO nature VALUES
(301,'Lake Ohrid','Lake','Ohrid','North Macedonia',41.0500,20.7200,'lake_ohrid.png','One of Europe''s oldest and deepest lakes, a UNESCO site.','Ohrid','Always open','Free',99,1,0,'L200 O630'),
(302,'Matka Canyon','Canyon','Skopje','North Macedonia',41.9525,21.2975,'matka_canyon.png','Steep canyon with a lake, boat trips and kayaking.','15 km west of Skopje','Always open','Free',96,1,1,'M320 C550'),
(303,'Vrelo Cave','Cave','Skopje','North Macedonia',41.9450,21.2911,'vrelo_cave.png','Cave reached by boat in Matka Canyon, with an underwater lake.','Matka, Skopje','09:00-17:00','400 MKD',70,0,0,'V640 C100'),
(304,'Pelister National Park','National Park','Bitola','North Macedonia',41.0000,21.2000,'pelister.png','Oldest national park of the country, home of the Molika pine.','Baba Mountain, Bitola','Always open','Free',88,1,0,'P423 N354 P620'),
(305,'Galičica National Park','National Park','Ohrid','North Macedonia',40.9500,20.8300,'galicica.png','Mountain between lakes Ohrid and Prespa with wide views.','Ohrid-Prespa road','Always open','50 MKD',82,0,0,'G422 N354 P620'),
(306,'Vodno Mountain','Mountain','Skopje','North Macedonia',41.9700,21.4000,'vodno.png','City mountain with the Millennium Cross and a cable car.','Sredno Vodno, Skopje','Cable car 10:00-18:00','100 MKD',75,0,1,'V350 M535');
CREATE VIEW places AS
  SELECT *, 'com.seltavik.cg.macedonia' AS package FROM heritage
  UNION ALL SELECT *, 'com.seltavik.cg.macedonia' FROM religious
  UNION ALL SELECT *, 'com.seltavik.cg.macedonia' FROM nature;

CREATE TABLE recipes (id INTEGER PRIMARY KEY, name TEXT, category TEXT, city TEXT, country TEXT,
  image TEXT, description TEXT, servings INTEGER, taste TEXT, cooking_type TEXT, cooking_time TEXT,
  method TEXT, ingredients TEXT, rating TEXT, review_count INTEGER, rank INTEGER, is_free INTEGER,
  is_new INTEGER, soundex TEXT);
INSERT INTO recipes VALUES
(401,'Tavče Gravče','Main Course','Skopje','North Macedonia','tavce_gravce.png','Beans baked in a clay pot, the national dish.',4,'Savoury','Baked','2 h',
'1. Soak the beans overnight and boil until soft.
2. Fry the onion and pepper in oil, add paprika.
3. Mix with the beans and bake in a clay pot for 40 minutes.','500|g|white beans;2|pcs|onion;1|pcs|red pepper;3|tbsp|sunflower oil;1|tsp|paprika','4.6',12,95,1,0,'T120 G612'),
(402,'Ajvar','Spread','Bitola','North Macedonia','ajvar.png','Roasted red pepper relish made every autumn.',6,'Sweet and smoky','Roasted','3 h',
'1. Roast the peppers and eggplant, then peel them.
2. Mince and cook slowly with oil, stirring often.
3. Add garlic and salt, fill into jars.','2|kg|red pepper;1|pcs|eggplant;3|clove|garlic;100|ml|sunflower oil;1|tsp|salt','4.8',20,92,1,1,'A216'),
(403,'Šopska Salad','Salad','Skopje','North Macedonia','sopska_salad.png','Tomato, cucumber and pepper under grated white cheese.',2,'Fresh','Raw','15 min',
'1. Dice the tomato, cucumber, pepper and onion.
2. Season with salt and oil.
3. Grate white cheese over the top.','2|pcs|tomato;1|pcs|cucumber;1|pcs|onion;100|g|white cheese','4.5',8,88,0,0,'S120 S430'),
(404,'Pastrmajlija','Main Course','Prilep','North Macedonia','pastrmajlija.png','Oval bread pie topped with cubes of meat and egg.',4,'Savoury','Baked','1.5 h',
'1. Make a dough from flour, water, yeast and salt.
2. Shape into ovals and top with diced pork.
3. Bake, then add the eggs for the last minutes.','500|g|flour;300|g|pork;2|pcs|egg;1|tsp|salt','4.4',5,80,0,1,'P236'),
(405,'Turkish Coffee','Drink','Skopje','North Macedonia','turkish_coffee.png','Strong coffee boiled in a džezva, served with a glass of water.',2,'Bitter','Boiled','10 min',
'1. Stir the coffee and sugar into cold water in a džezva.
2. Heat slowly until the foam rises, without boiling over.
3. Pour with the foam into small cups.','2|tsp|coffee;1|tsp|sugar;150|ml|water','4.2',3,70,1,0,'T622 C100');

-- Recipe details read by DatabaseHelper: ingredients, recipe_ingredients, nutrients (per 100 g), tips, units.
CREATE TABLE ingredients (id INTEGER PRIMARY KEY, name TEXT, image TEXT);
INSERT INTO ingredients VALUES (1,'white beans','white_beans.png'),(2,'onion','onion.png'),(3,'red pepper','red_pepper.png'),
(4,'sunflower oil','sunflower_oil.png'),(5,'paprika','paprika.png'),(6,'eggplant','eggplant.png'),(7,'garlic','garlic.png'),
(8,'tomato','tomato.png'),(9,'cucumber','cucumber.png'),(10,'white cheese','white_cheese.png'),(11,'flour','flour.png'),
(12,'pork','pork.png'),(13,'egg','egg.png'),(14,'salt','salt.png'),
(15,'coffee','coffee.png'),(16,'sugar','sugar.png'),(17,'water','water.png');
CREATE TABLE recipe_ingredients (id INTEGER PRIMARY KEY, recipe_id INTEGER, ingredient_id INTEGER,
  position INTEGER, quantity TEXT, unit TEXT, gram_quantity REAL);
INSERT INTO recipe_ingredients (recipe_id, ingredient_id, position, quantity, unit, gram_quantity) VALUES
(401,1,1,'500','g',500),(401,2,2,'2','pcs',220),(401,3,3,'1','pcs',120),(401,4,4,'3','tbsp',40),(401,5,5,'1','tsp',3),(401,14,6,'1','tsp',6),
(402,3,1,'2','kg',2000),(402,6,2,'1','pcs',300),(402,7,3,'3','clove',15),(402,4,4,'100','ml',92),(402,14,5,'1','tsp',6),
(403,8,1,'2','pcs',300),(403,9,2,'1','pcs',200),(403,3,3,'1','pcs',120),(403,2,4,'1','pcs',110),(403,10,5,'100','g',100),(403,14,6,'','as required',0),
(404,11,1,'500','g',500),(404,12,2,'300','g',300),(404,13,3,'2','pcs',100),(404,14,4,'1','tsp',6),
(405,15,1,'2','tsp',10),(405,16,2,'1','tsp',5),(405,17,3,'150','ml',150);
CREATE TABLE nutrients (id INTEGER PRIMARY KEY, ingredient_id INTEGER, name TEXT, value TEXT, unit TEXT, dri TEXT);
INSERT INTO nutrients (ingredient_id, name, value, unit, dri) VALUES
(1,'energy','333','kcal','2000 kcal'),(1,'protein','23.4','g','50 g'),(1,'fat','0.9','g','70 g'),(1,'carbohydrate','60.3','g','260 g'),(1,'fibre','15.2','g','30 g'),
(2,'energy','40','kcal','2000 kcal'),(2,'protein','1.1','g','50 g'),(2,'carbohydrate','9.3','g','260 g'),
(3,'energy','31','kcal','2000 kcal'),(3,'protein','1','g','50 g'),(3,'carbohydrate','6','g','260 g'),(3,'vitamin c','128','mg','80 mg'),
(4,'energy','884','kcal','2000 kcal'),(4,'fat','100','g','70 g'),
(5,'energy','282','kcal','2000 kcal'),(5,'protein','14','g','50 g'),(5,'fibre','35','g','30 g'),
(6,'energy','25','kcal','2000 kcal'),(6,'carbohydrate','5.9','g','260 g'),(6,'fibre','3','g','30 g'),
(7,'energy','149','kcal','2000 kcal'),(7,'protein','6.4','g','50 g'),(7,'carbohydrate','33','g','260 g'),
(8,'energy','18','kcal','2000 kcal'),(8,'carbohydrate','3.9','g','260 g'),(8,'vitamin c','14','mg','80 mg'),
(9,'energy','15','kcal','2000 kcal'),(9,'carbohydrate','3.6','g','260 g'),
(10,'energy','264','kcal','2000 kcal'),(10,'protein','14','g','50 g'),(10,'fat','21','g','70 g'),(10,'calcium','493','mg','800 mg'),
(11,'energy','364','kcal','2000 kcal'),(11,'protein','10','g','50 g'),(11,'carbohydrate','76','g','260 g'),
(12,'energy','242','kcal','2000 kcal'),(12,'protein','27','g','50 g'),(12,'fat','14','g','70 g'),
(13,'energy','155','kcal','2000 kcal'),(13,'protein','13','g','50 g'),(13,'fat','11','g','70 g');
CREATE TABLE tips (id INTEGER PRIMARY KEY, ingredient_id INTEGER, tip TEXT);
INSERT INTO tips (ingredient_id, tip) VALUES
(1,'Soak overnight to shorten cooking.~~Use large white beans from Tetovo for the best tavče gravče.'),
(3,'Roast until the skin blisters.~~Peel while still warm.'),
(7,'Add at the end to keep the flavour.'),
(10,'Sheep cheese gives the most authentic taste.');
CREATE TABLE units (id INTEGER PRIMARY KEY, name TEXT, gram_equivalent REAL);
INSERT INTO units VALUES (1,'g',1),(2,'kg',1000),(3,'ml',1),(4,'tbsp',15),(5,'tsp',5),(6,'cup',240),(7,'pcs',100),(8,'clove',5),(9,'as required',0);

CREATE TABLE route (id INTEGER PRIMARY KEY, name TEXT, category TEXT, city TEXT, country TEXT, image TEXT,
  description TEXT, distance TEXT, duration TEXT, rank INTEGER, is_free INTEGER, is_new INTEGER, soundex TEXT);
INSERT INTO route VALUES
(801,'Skopje Old Town Walk','Walking Tour','Skopje','North Macedonia','skopje_walk.png','From Macedonia Square over the Stone Bridge through the Old Bazaar to the fortress.','2.5 km','1.5 h',90,1,0,'S120 O430 T500 W420'),
(802,'Ohrid Lakeside Walk','Walking Tour','Ohrid','North Macedonia','ohrid_walk.png','Old town, theatre and fortress, ending at St. John at Kaneo above the lake.','3 km','2 h',85,0,1,'O630 L223 W420'),
(803,'Bitola Shirok Sokak Stroll','Walking Tour','Bitola','North Macedonia','bitola_walk.png','Along the pedestrian street from the clock tower to the city park.','1.2 km','45 min',60,1,0,'B340 S620 S220 S364');
CREATE TABLE routepoint (id INTEGER PRIMARY KEY, rte_name TEXT, rtept_id INTEGER, rtept_name TEXT,
  rtept_shortdesc TEXT, rtept_longdesc TEXT, rtept_coord_1 TEXT, rtept_coord_2 TEXT, rtept_region TEXT,
  rtept_country TEXT, rtept_city TEXT, wikipedia TEXT, youtube TEXT, picasa TEXT);
INSERT INTO routepoint (rte_name, rtept_id, rtept_name, rtept_shortdesc, rtept_longdesc, rtept_coord_1, rtept_coord_2, rtept_region, rtept_country, rtept_city, wikipedia) VALUES
('Skopje Old Town Walk',1,'Macedonia Square','Main square','The central square with the Warrior on a Horse fountain.',41.9961,21.4316,'Skopje','North Macedonia','Skopje','https://en.wikipedia.org/wiki/Macedonia_Square'),
('Skopje Old Town Walk',2,'Stone Bridge','Ottoman bridge','The 15th-century bridge over the Vardar.',41.9981,21.4325,'Skopje','North Macedonia','Skopje','https://en.wikipedia.org/wiki/Stone_Bridge_(Skopje)'),
('Skopje Old Town Walk',3,'Old Bazaar','Market quarter','Narrow streets with shops, inns and mosques.',42.0004,21.4372,'Skopje','North Macedonia','Skopje','https://en.wikipedia.org/wiki/Old_Bazaar,_Skopje'),
('Skopje Old Town Walk',4,'Mustafa Pasha Mosque','Mosque of 1492','One of the finest Ottoman buildings in the city.',42.0010,21.4361,'Skopje','North Macedonia','Skopje',NULL),
('Skopje Old Town Walk',5,'Skopje Fortress','Kale','The fortress walls with a view over the city.',42.0006,21.4335,'Skopje','North Macedonia','Skopje',NULL),
('Ohrid Lakeside Walk',1,'Old Town Gate','Upper gate','Entrance to the old town of Ohrid.',41.1172,20.7975,'Ohrid','North Macedonia','Ohrid',NULL),
('Ohrid Lakeside Walk',2,'Ancient Theatre','Hellenistic theatre','Theatre from 200 BC used for summer concerts.',41.1150,20.7967,'Ohrid','North Macedonia','Ohrid',NULL),
('Ohrid Lakeside Walk',3,'Samuel''s Fortress','Fortress','Walls of Tsar Samuel''s capital.',41.1156,20.7935,'Ohrid','North Macedonia','Ohrid',NULL),
('Ohrid Lakeside Walk',4,'Plaoshnik','Church and university','Seat of the first Slavic university.',41.1125,20.7906,'Ohrid','North Macedonia','Ohrid',NULL),
('Ohrid Lakeside Walk',5,'St. John at Kaneo','Cliff church','The church on the cliff above the lake.',41.1111,20.7886,'Ohrid','North Macedonia','Ohrid','https://en.wikipedia.org/wiki/Church_of_St._John_at_Kaneo'),
('Bitola Shirok Sokak Stroll',1,'Clock Tower','17th-century tower','Start by the clock tower.',41.0311,21.3347,'Bitola','North Macedonia','Bitola',NULL),
('Bitola Shirok Sokak Stroll',2,'Shirok Sokak','Pedestrian street','Cafés and consulates along the street.',41.0285,21.3340,'Bitola','North Macedonia','Bitola',NULL),
('Bitola Shirok Sokak Stroll',3,'City Park','Park','Shady park at the end of the street.',41.0240,21.3320,'Bitola','North Macedonia','Bitola',NULL);

CREATE TABLE flora (id INTEGER PRIMARY KEY, name TEXT, category TEXT, city TEXT, country TEXT, image TEXT,
  description TEXT, scientific_name TEXT, habitat TEXT, flowering_season TEXT, rank INTEGER, is_free INTEGER,
  is_new INTEGER, soundex TEXT);
INSERT INTO flora VALUES
(501,'Molika Pine','Tree','Bitola','North Macedonia','molika_pine.png','Five-needle pine found only in the high Balkans.','Pinus peuce','Mountain forests above 1000 m','Spring',90,1,0,'M420 P500'),
(502,'Natalie''s Ramonda','Flower','Skopje','North Macedonia','ramonda.png','Violet rock flower, a relic of the Ice Age.','Ramonda nathaliae','Shady limestone rocks','April to May',80,0,1,'N340 R553'),
(503,'Mountain Tea','Herb','Ohrid','North Macedonia','mountain_tea.png','Herb collected for the popular mountain tea.','Sideritis scardica','Rocky mountain meadows','Summer',70,1,0,'M535 T000');
CREATE TABLE animal (id INTEGER PRIMARY KEY, name TEXT, category TEXT, city TEXT, country TEXT, image TEXT,
  description TEXT, scientific_name TEXT, habitat TEXT, conservation_status TEXT, rank INTEGER, is_free INTEGER,
  is_new INTEGER, soundex TEXT);
INSERT INTO animal VALUES
(601,'Ohrid Trout','Fish','Ohrid','North Macedonia','ohrid_trout.png','Trout that lives only in Lake Ohrid.','Salmo letnica','Deep water of Lake Ohrid','Endangered',90,1,0,'O630 T630'),
(602,'Balkan Lynx','Mammal','Ohrid','North Macedonia','balkan_lynx.png','Rare wild cat of the western mountains.','Lynx lynx balcanicus','Mountain forests','Critically endangered',85,0,1,'B425 L520'),
(603,'Griffon Vulture','Bird','Prilep','North Macedonia','griffon_vulture.png','Large vulture nesting on the cliffs of the Crna gorge.','Gyps fulvus','Cliffs and open land','Least concern',70,1,0,'G615 V436');
CREATE TABLE Celebrity_Cells (id INTEGER PRIMARY KEY, name TEXT, category TEXT, city TEXT, country TEXT,
  image TEXT, description TEXT, profession TEXT, born_on TEXT, died_on TEXT, birthplace TEXT, rank INTEGER,
  is_free INTEGER, is_new INTEGER, soundex TEXT);
INSERT INTO Celebrity_Cells VALUES
(701,'Mother Teresa','Humanitarian','Skopje','North Macedonia','mother_teresa.png','Nun and Nobel Peace Prize laureate who served the poor of Calcutta.','Missionary','1910-08-26','1997-09-05','Skopje',95,1,0,'M360 T620'),
(702,'Goce Delčev','Revolutionary','Skopje','North Macedonia','goce_delcev.png','Leader of the struggle against Ottoman rule.','Teacher','1872-02-04','1903-05-04','Kukush',90,1,0,'G200 D421'),
(703,'Toše Proeski','Singer','Prilep','North Macedonia','tose_proeski.png','Pop singer loved across the Balkans.','Singer','1981-01-25','2007-10-16','Prilep',85,0,1,'T200 P620');

CREATE TABLE ed_city_master (id INTEGER PRIMARY KEY, name TEXT, image TEXT, country TEXT, status INTEGER,
  latitude TEXT, longitude TEXT, description TEXT);
INSERT INTO ed_city_master VALUES
(1,'Skopje','skopje.png','North Macedonia',5,41.9981,21.4254,'Capital on the Vardar river.'),
(2,'Ohrid','ohrid.png','North Macedonia',4,41.1231,20.8016,'Lakeside town of churches.'),
(3,'Bitola','bitola.png','North Macedonia',3,41.0319,21.3347,'City of consuls.'),
(4,'Prilep','prilep.png','North Macedonia',2,41.3451,21.5550,'Tobacco town below Marko''s Towers.'),
(5,'Struga','struga.png','North Macedonia',1,41.1778,20.6783,'Town of the Struga Poetry Evenings.');
CREATE VIEW city AS SELECT id, name, image, country, status != 0 AS status, latitude, longitude FROM ed_city_master;
CREATE TABLE Country (id INTEGER PRIMARY KEY, name TEXT, image TEXT, show_on_home INTEGER);
INSERT INTO Country VALUES (1,'North Macedonia','north macedonia.png',1);
CREATE TABLE country_detail (id INTEGER PRIMARY KEY, Country_Name TEXT, capital TEXT, official_language TEXT,
  population TEXT, area TEXT, currency TEXT, calling_code TEXT, time_zone TEXT, independence TEXT);
INSERT INTO country_detail VALUES (1,'North Macedonia','Skopje','Macedonian@#@Albanian','1.8 million (2021)','25,713 km²','Macedonian denar (MKD)','+389','CET (UTC+1)','8 September 1991');

CREATE TABLE fact (id INTEGER PRIMARY KEY, country TEXT, facts TEXT, volatile INTEGER);
INSERT INTO fact VALUES
(1,'North Macedonia','North Macedonia is a landlocked country bordering five countries.',0),
(2,'North Macedonia','About four fifths of the country is mountainous.',0),
(3,'North Macedonia','About 1.8 million people live in the country.',1),
(4,'North Macedonia','The country took its present name in 2019.',0),
(5,'Ohrid','Lake Ohrid is more than a million years old.',0),
(6,'Ohrid','Ohrid was once said to have 365 churches, one for each day of the year.',0),
(7,'Ohrid','The Ohrid region is a UNESCO World Heritage site for both nature and culture.',0),
(8,'Skopje','Mother Teresa was born in Skopje in 1910.',0),
(9,'Skopje','Much of Skopje was rebuilt after the earthquake of 1963.',0),
(10,'Skopje','The Old Bazaar is one of the largest in the Balkans.',0);

-- Events are read by position: columns 1-5 are title, detail, day, month, year.
CREATE TABLE event (id INTEGER PRIMARY KEY, title TEXT, detail TEXT, day TEXT, month TEXT, year TEXT, type TEXT);
INSERT INTO event VALUES
(1,'Birth of Toše Proeski','The singer was born in Prilep.','25','1','1981','Birthday'),
(2,'Birth of Goce Delčev','The revolutionary leader was born in Kukush.','4','2','1872','Birthday'),
(3,'New name','The country is officially renamed North Macedonia.','12','2','2019','History'),
(4,'NATO membership','North Macedonia joins NATO.','27','3','2020','History'),
(5,'UN membership','The country joins the United Nations.','8','4','1993','History'),
(6,'Saints Cyril and Methodius Day','Feast of the creators of the Slavic alphabet.','24','5','863','Culture'),
(7,'Skopje Summer Festival','The summer festival of music and theatre begins.','21','6','1980','Culture'),
(8,'Skopje earthquake','An earthquake destroys much of Skopje.','26','7','1963','History'),
(9,'Ohrid Summer Festival','The first Ohrid Summer Festival is held.','12','7','1961','Culture'),
(10,'Ilinden Uprising','The uprising against Ottoman rule begins.','2','8','1903','History'),
(11,'Birth of Mother Teresa','Mother Teresa is born in Skopje.','26','8','1910','Birthday'),
(12,'Independence Day','Referendum on independence from Yugoslavia.','8','9','1991','History'),
(13,'Day of the Uprising','Start of the uprising against the occupation.','11','10','1941','History'),
(14,'Ohrid on the UNESCO list','Ohrid becomes a World Heritage site.','26','10','1979','Culture'),
(15,'Liberation of Skopje','Skopje is liberated at the end of the war.','13','11','1944','History'),
(16,'St. Clement of Ohrid Day','Feast of the patron of the city of Skopje.','8','12','916','Culture');

-- Phrasebook: language cells are "title|code|lid", MACEDONIAN cells "word|phonetic|audio file" (key=value parts).
CREATE TABLE ld_word (key_id INTEGER PRIMARY KEY, set_id INTEGER, set_order INTEGER, category TEXT,
  is_sample INTEGER, image TEXT, ENGLISH TEXT, GERMAN TEXT, FRENCH TEXT, MACEDONIAN TEXT);
INSERT INTO ld_word VALUES
(1,1,1,'Greetings',1,'hello.png','t=Hello|l=en|lid=1','t=Hallo|l=de|lid=1','t=Bonjour|l=fr|lid=1','w=Здраво|p=Zdravo|a=hello.wav'),
(2,2,2,'Greetings',1,'thank_you.png','t=Thank you|l=en|lid=2','t=Danke|l=de|lid=2','t=Merci|l=fr|lid=2','w=Благодарам|p=Blagodaram|a=thank_you.wav'),
(3,3,3,'Greetings',0,'goodbye.png','t=Goodbye|l=en|lid=3','t=Auf Wiedersehen|l=de|lid=3','t=Au revoir|l=fr|lid=3','w=Довидување|p=Doviduvanje|a=goodbye.wav'),
(4,4,1,'Dining',1,'bill.png','t=The bill, please|l=en|lid=4','t=Die Rechnung, bitte|l=de|lid=4','t=L''addition, s''il vous plaît|l=fr|lid=4','w=Сметката, ве молам|p=Smetkata, ve molam|a=bill.wav'),
(5,5,2,'Dining',0,'water.png','t=Water|l=en|lid=5','t=Wasser|l=de|lid=5','t=Eau|l=fr|lid=5','w=Вода|p=Voda|a=water.wav'),
(6,6,3,'Dining',0,'cheers.png','t=Cheers!|l=en|lid=6','t=Prost!|l=de|lid=6','t=Santé !|l=fr|lid=6','w=На здравје!|p=Na zdravje!|a=cheers.wav'),
(7,7,1,'Directions',1,'bus_station.png','t=Where is the bus station?|l=en|lid=7','t=Wo ist der Busbahnhof?|l=de|lid=7','t=Où est la gare routière ?|l=fr|lid=7','w=Каде е автобуската станица?|p=Kade e avtobuskata stanica?|a=bus_station.wav'),
(8,8,2,'Directions',0,'left.png','t=Left|l=en|lid=8','t=Links|l=de|lid=8','t=Gauche|l=fr|lid=8','w=Лево|p=Levo|a=left.wav'),
(9,9,3,'Directions',0,'right.png','t=Right|l=en|lid=9','t=Rechts|l=de|lid=9','t=Droite|l=fr|lid=9','w=Десно|p=Desno|a=right.wav'),
(10,10,1,'Emergencies',1,'help.png','t=Help!|l=en|lid=10','t=Hilfe!|l=de|lid=10','t=Au secours !|l=fr|lid=10','w=Помош!|p=Pomoš!|a=help.wav'),
(11,11,2,'Emergencies',0,'doctor.png','t=Call a doctor|l=en|lid=11','t=Rufen Sie einen Arzt|l=de|lid=11','t=Appelez un médecin|l=fr|lid=11','w=Повикајте лекар|p=Povikajte lekar|a=doctor.wav'),
(12,12,3,'Emergencies',0,'police.png','t=Police|l=en|lid=12','t=Polizei|l=de|lid=12','t=Police|l=fr|lid=12','w=Полиција|p=Policija|a=police.wav');
CREATE TABLE ld_word_category (id INTEGER PRIMARY KEY, type TEXT, english TEXT, german TEXT, french TEXT, macedonian TEXT);
INSERT INTO ld_word_category VALUES
(1,'category','Greetings','Begrüßungen','Salutations','Поздрави'),
(2,'category','Dining','Essen','Repas','Јадење'),
(3,'category','Directions','Wegbeschreibung','Directions','Насоки'),
(4,'category','Emergencies','Notfälle','Urgences','Итни случаи');
CREATE TABLE ctrl_language (key_type_name TEXT, key_type_translation TEXT);
INSERT INTO ctrl_language VALUES ('ENGLISH','English'),('GERMAN','Deutsch'),('FRENCH','Français'),('MACEDONIAN','Македонски');

-- Messages of the phrasebook screens, one column per base language (copied into user.db translatedValues).
CREATE TABLE message_localization (key_name TEXT PRIMARY KEY, english TEXT, german TEXT, french TEXT);
INSERT INTO message_localization VALUES
('msg_addphoto_lang','Add photo','Foto hinzufügen','Ajouter une photo'),
('msg_alert_lang','Alert','Hinweis','Alerte'),
('msg_audio_lang','Audio','Audio','Audio'),
('msg_audiodownload_lang','Download the audio pack?','Audiopaket herunterladen?','Télécharger le pack audio ?'),
('msg_audiodownloadagain_lang','Download the audio pack again?','Audiopaket erneut herunterladen?','Télécharger à nouveau le pack audio ?'),
('msg_audiopack_lang','Audio pack','Audiopaket','Pack audio'),
('msg_audiopermission_lang','Allow audio recording?','Audioaufnahme erlauben?','Autoriser l''enregistrement ?'),
('msg_audioplaying_lang','Audio is playing','Audio wird abgespielt','Lecture en cours'),
('msg_audiorecordedsuccessfully_lang','Audio recorded','Audio aufgenommen','Audio enregistré'),
('msg_bepro_lang','Go premium','Premium werden','Passer premium'),
('msg_cancel_lang','Cancel','Abbrechen','Annuler'),
('msg_category_lang','Category','Kategorie','Catégorie'),
('msg_choosefromlibrary_lang','Choose from library','Aus Galerie wählen','Choisir dans la galerie'),
('msg_contribute_lang','Add','Hinzufügen','Ajouter'),
('msg_download_lang','Download','Herunterladen','Télécharger'),
('msg_downloadprogress_lang','Download in progress','Download läuft','Téléchargement en cours'),
('msg_entercategory_lang','Enter category','Kategorie eingeben','Saisir la catégorie'),
('msg_entername_lang','Enter name','Namen eingeben','Saisir le nom'),
('msg_enterphonetic_lang','Enter phonetic','Aussprache eingeben','Saisir la phonétique'),
('msg_enterword_lang','Enter word','Wort eingeben','Saisir le mot'),
('msg_hangon_lang','Hang on...','Einen Moment...','Un instant...'),
('msg_image_lang','Image','Bild','Image'),
('msg_internetturnonsubmit_lang','Turn on the internet to submit','Zum Senden Internet einschalten','Activez internet pour envoyer'),
('msg_later_lang','Later','Später','Plus tard'),
('msg_loading_lang','Loading...','Wird geladen...','Chargement...'),
('msg_locked_lang','Locked','Gesperrt','Verrouillé'),
('msg_loginrequired_lang','Please sign in','Bitte anmelden','Veuillez vous connecter'),
('msg_missingaudio_lang','Audio is missing','Audio fehlt','Audio manquant'),
('msg_no_lang','No','Nein','Non'),
('msg_ok_lang','OK','OK','OK'),
('msg_permissiondenied_lang','Permission denied','Berechtigung verweigert','Autorisation refusée'),
('msg_phonetic_lang','Phonetic','Aussprache','Phonétique'),
('msg_play_lang','Play','Abspielen','Lire'),
('msg_processing_lang','Processing...','Wird verarbeitet...','Traitement...'),
('msg_record_lang','Record','Aufnehmen','Enregistrer'),
('msg_recordingstarted_lang','Recording started','Aufnahme gestartet','Enregistrement démarré'),
('msg_recordpermission_lang','Allow recording to continue','Aufnahme erlauben, um fortzufahren','Autorisez l''enregistrement'),
('msg_rendering_lang','Macedonian','Mazedonisch','Macédonien'),
('msg_ridofads_lang','Remove ads','Werbung entfernen','Supprimer les pubs'),
('msg_signin_lang','Sign in','Anmelden','Se connecter'),
('msg_stop_lang','Stop','Stopp','Arrêter'),
('msg_takephoto_lang','Take photo','Foto aufnehmen','Prendre une photo'),
('msg_trynow_lang','Try now','Jetzt testen','Essayer'),
('msg_videonotloaded_lang','Video not loaded','Video nicht geladen','Vidéo non chargée'),
('msg_videoonitsway_lang','Video is on its way','Video kommt gleich','La vidéo arrive'),
('msg_watchvideoad_lang','Watch a video','Video ansehen','Regarder une vidéo'),
('msg_watchvideounlock_lang','Watch a video to unlock','Video ansehen zum Freischalten','Regardez une vidéo pour débloquer'),
('msg_watchvideounlockbepro_lang','Watch a video or go premium','Video ansehen oder Premium werden','Regardez une vidéo ou passez premium'),
('msg_word_lang','Word','Wort','Mot'),
('msg_yes_lang','Yes','Ja','Oui');

-- Offline word-of-the-day messages: @name and @<col_name> are filled from a random free entity of
-- a home category whose data_line is the row's type; separator_key splits multi-value columns.
CREATE TABLE word_of_the_day (id INTEGER PRIMARY KEY, key TEXT, type TEXT, message TEXT, product_line TEXT,
  col_name TEXT, separator_key TEXT, kount INTEGER);
INSERT INTO word_of_the_day VALUES
(1,'msgEduMsgOfDay','places','Place of the day: @name. @description','places','description',NULL,1),
(2,'msgEduMsgOfDay','places','Explore @THEME: visit @name today!','places','description',NULL,1),
(3,'msgEduMsgOfDay','food','Recipe of the day: @name, made with @ingredients.','food','ingredients',';',1),
(4,'msgEduMsgOfDay','nature','Meet @name: @description','nature','description',NULL,1);

-- Image packs offered for download (type 'free' ones are not listed); zip_name is the pack's file name.
CREATE TABLE inapp_pkg (id INTEGER PRIMARY KEY, name TEXT, description TEXT, zip_name TEXT, type TEXT,
  dataset TEXT, size TEXT, is_downloaded INTEGER);
INSERT INTO inapp_pkg VALUES
(1,'Heritage photos','Photos of fortresses, museums and monuments','heritage_images','image','heritage','1.2',0),
(2,'Sanctuary photos','Photos of churches, monasteries and mosques','religious_images','image','religious','0.9',0),
(3,'Starter photos','Free sample photos','starter_images','free','places','0.3',1);
