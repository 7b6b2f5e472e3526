-- User database user.db (GuideDatabase's writable handle; attached to the content database as user_db).
-- Shipped empty except for the cross-promotion list shown offline.
CREATE TABLE Favorites (entity_id INTEGER PRIMARY KEY, entity_name varchar(255), entity_image varchar(255),
  entity_tableName varchar(255), entity_category VARCHAR(255), detail_view_type VARCHAR(255), status INTEGER,
  status_firebase_sync INTEGER);
CREATE TABLE user_feedback (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, entity_id INTEGER NOT NULL,
  user_id INTEGER, user_name varchar(250), rating varchar(10), feedback text, time varchar(20), status INTEGER);
CREATE TABLE contribution (c_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, title varchar(255),
  imagePath VARCHAR(255), audioPath VARCHAR(255), post_details VARCHAR(255), c_date VARCHAR(255),
  product_line VARCHAR(255), cat_name VARCHAR(255), status INTEGER);
CREATE TABLE firebase_contribution (c_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, entity_id INTEGER NOT NULL,
  category varchar(255), imagePath VARCHAR(255), videoPath VARCHAR(255), audioPath VARCHAR(255),
  post_details VARCHAR(255), timestamp VARCHAR(255), table_name VARCHAR(255), status INTEGER);
CREATE TABLE rewarded_video (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, table_name NVARCHAR(100),
  data_line NVARCHAR(100), name_to_show NVARCHAR(100), flag_detail_view VARCHAR(200), added_date varchar(50));
CREATE TABLE installed_audio_package (product_id VARCHAR, type VARCHAR, name VARCHAR, description VARCHAR,
  icon_image VARCHAR, version VARCHAR, zip_name VARCHAR, installed BOOLEAN, latest_version VARCHAR, is_package BOOLEAN);
CREATE TABLE translatedValues (key VARCHAR NOT NULL UNIQUE, value VARCHAR);
CREATE TABLE cross_promotion (id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, appName varchar(255),
  imageUrl VARCHAR(255), storeUrl VARCHAR(255), description VARCHAR(255), featuredApp INTEGER,
  downloads VARCHAR(255), ratings VARCHAR(255), productLine VARCHAR(255), status INTEGER,
  appCategory VARCHAR(255), kidsFlag INTEGER);
INSERT INTO cross_promotion (appName, imageUrl, storeUrl, description, featuredApp, downloads, ratings, productLine, status, appCategory, kidsFlag) VALUES
('Country Guide Albania','http://storage.googleapis.com/example-bucket/albania.png','https://play.google.com/store/apps/details?id=com.seltavik.cg.albania','Travel guide to Albania',1,'10K+','4.5','Country Guides',1,'TRAVEL',0),
('Country Guide Greece','http://storage.googleapis.com/example-bucket/greece.png','https://play.google.com/store/apps/details?id=com.seltavik.cg.greece','Travel guide to Greece',0,'50K+','4.6','Country Guides',1,'TRAVEL',0),
('Country Guide Bulgaria','http://storage.googleapis.com/example-bucket/bulgaria.png','https://play.google.com/store/apps/details?id=com.seltavik.cg.bulgaria','Travel guide to Bulgaria',0,'10K+','4.4','Country Guides',1,'TRAVEL',0),
('Flags Quiz','http://storage.googleapis.com/example-bucket/flags.png','https://play.google.com/store/apps/details?id=com.seltavik.quiz.flags','Learn the flags of the world',0,'5K+','4.3','Quizzes',1,'POWER',1);
