-- The operations tree the app ships as src/main/assets/hycsdb_tree (HycsTreeDao reads it) and that the
-- stand-in server (stubs/MusicServer.java) reads to answer opertree/versiontree, so both hold the same nodes.
-- Build the asset:  rm -f src/main/assets/hycsdb_tree && sqlite3 src/main/assets/hycsdb_tree < src/main/sql/hycsdb_tree.sql
--
-- Rules: every row has a nodetypesub; first-level rows have parentid 0 and are the
-- tabs, ordered by seqno; nodetype 'tree' is a folder, 'leaf' is something the Player/RadioPlayer plays:
-- b... = toplist (music/playlist), fl = category (music/category), rl = radio (aime/radio/fetch),
-- mlove = favourites (list 1), playl = play history. resourceid is the catalogue id (stubs/catalogue.txt).
-- desc 'VIP' marks paid content. Empty values are NULL (never ''), so rows compare equal to the server's nodes.
-- childnumber is filled in by the UPDATE at the end; the server counts children the same way.
-- The server reads only the INSERT statements below: one row per parenthesised tuple, same column list.

CREATE TABLE HycsTree (_id INTEGER PRIMARY KEY autoincrement ,id INTEGER UNIQUE NOT NULL,resourceid INTEGER ,  name TEXT,desc TEXT,nodetype TEXT,nodetypesub TEXT,iconurl TEXT,seqno INTEGER,childnumlimit INTEGER,publishtime TEXT,downtime TEXT,publisdate TEXT,downdate TEXT,parentid INTEGER,childnumber INTEGER);

-- root (HycsTreeDao.insert writes exactly these values for id 0)
INSERT INTO HycsTree (id,parentid,seqno,nodetype,nodetypesub,resourceid,name,desc,iconurl) VALUES
 (0,-1,0,'tree','root',0,'root','运营树根节点',NULL);

-- first level: the tabs (seqno = tab order); sesng/setig are not tabs, they give Search and Settings their menu ids
INSERT INTO HycsTree (id,parentid,seqno,nodetype,nodetypesub,resourceid,name,desc,iconurl) VALUES
 (1,0,1,'tree','rdsng',0,'推荐',NULL,'http://img.music.example/tree/1.png'),
 (2,0,2,'tree','radio',0,'电台',NULL,'http://img.music.example/tree/2.png'),
 (3,0,3,'tree','mysng',0,'我的音乐',NULL,'http://img.music.example/tree/3.png'),
 (4,0,4,'tree','ctegy',0,'淘歌',NULL,'http://img.music.example/tree/4.png'),
 (5,0,5,'tree','plist',0,'排行榜',NULL,'http://img.music.example/tree/5.png'),
 (6,0,6,'tree','duohp',0,'精选',NULL,'http://img.music.example/tree/6.png'),
 (7,0,7,'tree','sesng',0,'搜索',NULL,'http://img.music.example/tree/7.png'),
 (8,0,8,'tree','setig',0,'设置',NULL,'http://img.music.example/tree/8.png');

-- 推荐 (Recommend): toplists and categories; 105 is VIP
INSERT INTO HycsTree (id,parentid,seqno,nodetype,nodetypesub,resourceid,name,desc,iconurl) VALUES
 (101,1,1,'leaf','b',1001,'每日热歌',NULL,'http://img.music.example/tree/101.png'),
 (102,1,2,'leaf','b',1002,'新歌速递',NULL,'http://img.music.example/tree/102.png'),
 (103,1,3,'leaf','fl',2001,'华语经典',NULL,'http://img.music.example/tree/103.png'),
 (104,1,4,'leaf','fl',2009,'雨天的歌',NULL,'http://img.music.example/tree/104.png'),
 (105,1,5,'leaf','b',1003,'发烧天碟','VIP','http://img.music.example/tree/105.png'),
 (106,1,6,'leaf','fl',2003,'安静时光',NULL,'http://img.music.example/tree/106.png'),
 (107,1,7,'leaf','b',1004,'编辑精选',NULL,'http://img.music.example/tree/107.png');

-- 电台 (Radio): radio categories (Radio.java reads the first 10; Dialog_Radio's index = this seqno order),
-- each holding 'rl' radio leaves (resourceid = radio id); 2023 is VIP; 怀旧 holds more than a page (18) of stations
INSERT INTO HycsTree (id,parentid,seqno,nodetype,nodetypesub,resourceid,name,desc,iconurl) VALUES
 (201,2,1,'tree','rdcat',0,'心情',NULL,'http://img.music.example/tree/201.png'),
 (202,2,2,'tree','rdcat',0,'风格',NULL,'http://img.music.example/tree/202.png'),
 (203,2,3,'tree','rdcat',0,'场景',NULL,'http://img.music.example/tree/203.png'),
 (204,2,4,'tree','rdcat',0,'怀旧',NULL,'http://img.music.example/tree/204.png'),
 (2011,201,1,'leaf','rl',301,'清晨咖啡',NULL,'http://img.music.example/tree/2011.png'),
 (2012,201,2,'leaf','rl',302,'深夜电台',NULL,'http://img.music.example/tree/2012.png'),
 (2013,201,3,'leaf','rl',303,'雨天听歌',NULL,'http://img.music.example/tree/2013.png'),
 (2021,202,1,'leaf','rl',304,'民谣小站',NULL,'http://img.music.example/tree/2021.png'),
 (2022,202,2,'leaf','rl',305,'摇滚现场',NULL,'http://img.music.example/tree/2022.png'),
 (2023,202,3,'leaf','rl',306,'爵士时光','VIP','http://img.music.example/tree/2023.png'),
 (2031,203,1,'leaf','rl',307,'运动健身',NULL,'http://img.music.example/tree/2031.png'),
 (2032,203,2,'leaf','rl',308,'专注学习',NULL,'http://img.music.example/tree/2032.png'),
 (2041,204,1,'leaf','rl',309,'老歌回忆',NULL,'http://img.music.example/tree/2041.png'),
 (2042,204,2,'leaf','rl',310,'校园民谣',NULL,'http://img.music.example/tree/2042.png'),
 (2043,204,3,'leaf','rl',311,'经典金曲',NULL,'http://img.music.example/tree/2043.png'),
 (2044,204,4,'leaf','rl',312,'八十年代',NULL,'http://img.music.example/tree/2044.png'),
 (2045,204,5,'leaf','rl',313,'九十年代',NULL,'http://img.music.example/tree/2045.png'),
 (2046,204,6,'leaf','rl',314,'港台老歌',NULL,'http://img.music.example/tree/2046.png'),
 (2047,204,7,'leaf','rl',315,'影视金曲',NULL,'http://img.music.example/tree/2047.png'),
 (2048,204,8,'leaf','rl',316,'怀旧情歌',NULL,'http://img.music.example/tree/2048.png'),
 (2049,204,9,'leaf','rl',317,'老唱片',NULL,'http://img.music.example/tree/2049.png'),
 (2050,204,10,'leaf','rl',318,'民歌岁月',NULL,'http://img.music.example/tree/2050.png'),
 (2051,204,11,'leaf','rl',319,'粤语经典',NULL,'http://img.music.example/tree/2051.png'),
 (2052,204,12,'leaf','rl',320,'经典对唱',NULL,'http://img.music.example/tree/2052.png'),
 (2053,204,13,'leaf','rl',321,'童年回忆',NULL,'http://img.music.example/tree/2053.png'),
 (2054,204,14,'leaf','rl',322,'青春纪念',NULL,'http://img.music.example/tree/2054.png'),
 (2055,204,15,'leaf','rl',323,'老电影',NULL,'http://img.music.example/tree/2055.png'),
 (2056,204,16,'leaf','rl',324,'午夜老歌',NULL,'http://img.music.example/tree/2056.png'),
 (2057,204,17,'leaf','rl',325,'岁月如歌',NULL,'http://img.music.example/tree/2057.png'),
 (2058,204,18,'leaf','rl',326,'光阴故事',NULL,'http://img.music.example/tree/2058.png'),
 (2059,204,19,'leaf','rl',327,'往日情怀',NULL,'http://img.music.example/tree/2059.png');

-- 我的音乐 (My Music): favourites (list 1), recent radios (fmtrace), favourite radios (userfm; the cell
-- itself is hidden, its radios are shown); the user's own lists come from list/getlists
INSERT INTO HycsTree (id,parentid,seqno,nodetype,nodetypesub,resourceid,name,desc,iconurl) VALUES
 (301,3,1,'leaf','mlove',0,'我的收藏',NULL,'http://img.music.example/tree/301.png'),
 (302,3,2,'tree','rerdo',0,'最近收听',NULL,'http://img.music.example/tree/302.png'),
 (303,3,3,'tree','lordo',0,'收藏电台',NULL,'http://img.music.example/tree/303.png');

-- 淘歌 (Taoge): a second level of 'ft' folders holding 'fl' category leaves, then some direct leaves
INSERT INTO HycsTree (id,parentid,seqno,nodetype,nodetypesub,resourceid,name,desc,iconurl) VALUES
 (401,4,1,'tree','ft',0,'风格',NULL,'http://img.music.example/tree/401.png'),
 (402,4,2,'tree','ft',0,'心情',NULL,'http://img.music.example/tree/402.png'),
 (403,4,3,'leaf','fl',2001,'华语经典',NULL,'http://img.music.example/tree/403.png'),
 (404,4,4,'leaf','fl',2009,'雨天',NULL,'http://img.music.example/tree/404.png'),
 (4011,401,1,'leaf','fl',2002,'流行',NULL,'http://img.music.example/tree/4011.png'),
 (4012,401,2,'leaf','fl',2004,'摇滚',NULL,'http://img.music.example/tree/4012.png'),
 (4013,401,3,'leaf','fl',2005,'民谣',NULL,'http://img.music.example/tree/4013.png'),
 (4014,401,4,'leaf','fl',2006,'电子',NULL,'http://img.music.example/tree/4014.png'),
 (4021,402,1,'leaf','fl',2007,'伤感',NULL,'http://img.music.example/tree/4021.png'),
 (4022,402,2,'leaf','fl',2008,'快乐',NULL,'http://img.music.example/tree/4022.png'),
 (4023,402,3,'leaf','fl',2003,'安静',NULL,'http://img.music.example/tree/4023.png');

-- 排行榜 (Board): 22 toplists, more than the 18 cells of one grid page
INSERT INTO HycsTree (id,parentid,seqno,nodetype,nodetypesub,resourceid,name,desc,iconurl) VALUES
 (501,5,1,'leaf','b',1001,'热歌榜',NULL,'http://img.music.example/tree/501.png'),
 (502,5,2,'leaf','b',1002,'新歌榜',NULL,'http://img.music.example/tree/502.png'),
 (503,5,3,'leaf','b',1005,'华语榜',NULL,'http://img.music.example/tree/503.png'),
 (504,5,4,'leaf','b',1006,'粤语榜',NULL,'http://img.music.example/tree/504.png'),
 (505,5,5,'leaf','b',1007,'欧美榜',NULL,'http://img.music.example/tree/505.png'),
 (506,5,6,'leaf','b',1008,'日韩榜',NULL,'http://img.music.example/tree/506.png'),
 (507,5,7,'leaf','b',1009,'民谣榜',NULL,'http://img.music.example/tree/507.png'),
 (508,5,8,'leaf','b',1010,'摇滚榜',NULL,'http://img.music.example/tree/508.png'),
 (509,5,9,'leaf','b',1011,'电子榜',NULL,'http://img.music.example/tree/509.png'),
 (510,5,10,'leaf','b',1012,'说唱榜',NULL,'http://img.music.example/tree/510.png'),
 (511,5,11,'leaf','b',1013,'古风榜',NULL,'http://img.music.example/tree/511.png'),
 (512,5,12,'leaf','b',1014,'儿歌榜',NULL,'http://img.music.example/tree/512.png'),
 (513,5,13,'leaf','b',1015,'轻音乐榜',NULL,'http://img.music.example/tree/513.png'),
 (514,5,14,'leaf','b',1016,'爵士蓝调榜',NULL,'http://img.music.example/tree/514.png'),
 (515,5,15,'leaf','b',1017,'K歌金曲榜',NULL,'http://img.music.example/tree/515.png'),
 (516,5,16,'leaf','b',1018,'经典老歌榜',NULL,'http://img.music.example/tree/516.png'),
 (517,5,17,'leaf','b',1019,'影视金曲榜',NULL,'http://img.music.example/tree/517.png'),
 (518,5,18,'leaf','b',1020,'网络热歌榜',NULL,'http://img.music.example/tree/518.png'),
 (519,5,19,'leaf','b',1021,'原创榜',NULL,'http://img.music.example/tree/519.png'),
 (520,5,20,'leaf','b',1022,'飙升榜',NULL,'http://img.music.example/tree/520.png'),
 (521,5,21,'leaf','b',1003,'发烧天碟',NULL,'http://img.music.example/tree/521.png'),
 (522,5,22,'leaf','b',1004,'编辑精选',NULL,'http://img.music.example/tree/522.png');

-- 精选 (duohp: opens the AddDefault screen): local music (usbde, scanned from /mnt), play history (playl),
-- and a toplist and a category
INSERT INTO HycsTree (id,parentid,seqno,nodetype,nodetypesub,resourceid,name,desc,iconurl) VALUES
 (601,6,1,'tree','usbde',0,'本地音乐',NULL,'http://img.music.example/tree/601.png'),
 (602,6,2,'leaf','playl',0,'播放记录',NULL,'http://img.music.example/tree/602.png'),
 (603,6,3,'leaf','b',1017,'K歌金曲',NULL,'http://img.music.example/tree/603.png'),
 (604,6,4,'leaf','fl',2008,'快乐时光',NULL,'http://img.music.example/tree/604.png');

UPDATE HycsTree SET childnumlimit=0,
  childnumber=(SELECT count(*) FROM HycsTree AS c WHERE c.parentid=HycsTree.id);
