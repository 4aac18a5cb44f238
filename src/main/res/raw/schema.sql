-- Local SQLite schema of wenote, run by MainActivity.open_database when it opens the database.
-- Readers take columns by position (cursor.getString(i)), so the column order is part of the contract.
-- Statements end with a semicolon, comment lines start with two dashes and hold none.

-- conversation list, one row per chat of a user (chattype 1 person, 2 group, 3 service account, 4 service customer)
CREATE TABLE IF NOT EXISTS wsusermsglog (
    userid TEXT,
    chattype TEXT,
    objname TEXT,
    objid TEXT,
    headiconsmall BLOB,
    newnum TEXT,
    senderid TEXT,
    sendname TEXT,
    msg TEXT,
    builddate INTEGER,
    messagesw TEXT,
    zhidingsw TEXT,
    msgid TEXT,
    bak1 TEXT,
    bak2 TEXT,
    bak3 TEXT,
    backgroundpic BLOB,
    msgset TEXT,
    jiamisw TEXT,
    miyao TEXT,
    bak4 TEXT,
    bak5 TEXT,
    bak6 TEXT,
    PRIMARY KEY (userid, chattype, objid)
);

-- chat messages, msgblob and msgblobsmall hold the path of the file that holds the data
CREATE TABLE IF NOT EXISTS wsuserchatmsg (
    wsucmsgid TEXT,
    senderid TEXT,
    sendertype TEXT,
    senderqunid TEXT,
    senderfuwuhaoid TEXT,
    receiverid TEXT,
    receivertype TEXT,
    receiverqunid TEXT,
    receiverfuwuhaoid TEXT,
    msgtype TEXT,
    downloadnum TEXT,
    msgsource TEXT,
    msgcontenttype TEXT,
    msgexpire TEXT,
    builddate INTEGER,
    receivernum TEXT,
    msgtext TEXT,
    msgblob BLOB,
    msgblobsmall BLOB,
    msgsdid TEXT,
    msgrcid TEXT,
    msgbuilddate TEXT,
    msgid TEXT,
    msgstype TEXT,
    msgrtype TEXT,
    bak0 TEXT,
    bak1 TEXT,
    bak2 TEXT,
    bak3 TEXT,
    UNIQUE (wsucmsgid, senderid, receiverid, receivertype, builddate, bak3)
);

-- cached user profiles
CREATE TABLE IF NOT EXISTS wsuser (
    userid TEXT,
    wsusertongbuid TEXT,
    customvoiceid TEXT,
    customvoice BLOB,
    headiconid TEXT,
    headicon BLOB,
    builddate TEXT,
    headiconsmall BLOB,
    creditlevel TEXT,
    wshao TEXT,
    currentcity TEXT,
    nickname TEXT,
    xingbie TEXT,
    userlevel TEXT,
    areacode TEXT,
    mobilephone TEXT,
    PRIMARY KEY (userid)
);

-- contacts of a user
CREATE TABLE IF NOT EXISTS wsaddressbooks (
    userid TEXT,
    lianxirenuserid TEXT,
    wsaddressbookstongbuid TEXT,
    lianxirentype TEXT,
    beizhu TEXT,
    PRIMARY KEY (userid, lianxirenuserid)
);

-- contact tags
CREATE TABLE IF NOT EXISTS wsaddressbooksbiaoqian (
    userid TEXT,
    wsaddressbooksbiaoqiantongbuid TEXT,
    biaoqiandir1 TEXT,
    biaoqiandir2 TEXT,
    biaoqiandir3 TEXT,
    builddate TEXT,
    PRIMARY KEY (userid, wsaddressbooksbiaoqiantongbuid)
);

-- members of a contact tag
CREATE TABLE IF NOT EXISTS wsaddressbooksgroup (
    userid TEXT,
    biaoqianid TEXT,
    lianxirenuserid TEXT,
    wsaddressbooksgrouptongbuid TEXT
);

-- groups
CREATE TABLE IF NOT EXISTS wsqun (
    qunid TEXT,
    qunname TEXT,
    qunzhu TEXT,
    qungonggao TEXT,
    jinyansw TEXT,
    jiamisw TEXT,
    builddate TEXT,
    qunheadicon BLOB,
    PRIMARY KEY (qunid)
);

-- group members
CREATE TABLE IF NOT EXISTS wsqunmember (
    qunid TEXT,
    userid TEXT,
    membertype TEXT,
    PRIMARY KEY (qunid, userid)
);

-- a user's settings per group
CREATE TABLE IF NOT EXISTS wsuserqun (
    userid TEXT,
    qunid TEXT,
    qunnickname TEXT,
    qunnicknamesw TEXT,
    messagesw TEXT,
    zhidingsw TEXT,
    jiamisw TEXT,
    miyao TEXT,
    beizhu TEXT,
    PRIMARY KEY (userid, qunid)
);

-- service accounts (menu columns in text order)
CREATE TABLE IF NOT EXISTS wsfuwuhao (
    fuwuhaoid TEXT,
    fuwuhaoname TEXT,
    fuwuhaoowner TEXT,
    fuwuhaogonggao TEXT,
    headicon BLOB,
    headiconsmall BLOB,
    creditlevel TEXT,
    wshao TEXT,
    builddate TEXT,
    gongneng TEXT,
    renzheng TEXT,
    zhuti TEXT,
    shangbiao TEXT,
    dianhua TEXT,
    keyword TEXT,
    renzhengdate TEXT,
    wuxiaoliyou TEXT,
    dwname TEXT,
    dwcode TEXT,
    dwzhececode TEXT,
    dwfaren TEXT,
    jingyingfanwei TEXT,
    kaihuname TEXT,
    kaihubank TEXT,
    bankaccount TEXT,
    dwzhuguan TEXT,
    dwtelephone TEXT,
    dwemail TEXT,
    zhuguanid1 BLOB,
    zhuguanid2 BLOB,
    dwcodepic BLOB,
    zhizhaopic BLOB,
    beizhu TEXT,
    shenqingstatus TEXT,
    membernum TEXT,
    kefunum TEXT,
    jieshoumsgnum TEXT,
    huifumsgnum TEXT,
    huifulv TEXT,
    homepage TEXT,
    menu1 TEXT,
    menu10 TEXT,
    menu11 TEXT,
    menu12 TEXT,
    menu13 TEXT,
    menu14 TEXT,
    menu15 TEXT,
    menu16 TEXT,
    menu17 TEXT,
    menu18 TEXT,
    menu19 TEXT,
    menu2 TEXT,
    menu20 TEXT,
    menu21 TEXT,
    menu22 TEXT,
    menu23 TEXT,
    menu24 TEXT,
    menu25 TEXT,
    menu26 TEXT,
    menu27 TEXT,
    menu28 TEXT,
    menu29 TEXT,
    menu3 TEXT,
    menu30 TEXT,
    menu31 TEXT,
    menu32 TEXT,
    menu33 TEXT,
    menu34 TEXT,
    menu35 TEXT,
    menu36 TEXT,
    menu37 TEXT,
    menu38 TEXT,
    menu39 TEXT,
    longitude TEXT,
    latitude TEXT,
    currentcity TEXT,
    renzhengdw TEXT,
    renzhengren TEXT,
    tongyixieyi TEXT,
    kefuqunid TEXT,
    PRIMARY KEY (fuwuhaoid)
);

-- service accounts a user follows or owns
CREATE TABLE IF NOT EXISTS wsuserfuwuhao (
    userid TEXT,
    fuwuhaoid TEXT,
    messagesw TEXT,
    zhidingsw TEXT,
    locationsw TEXT,
    kefuid TEXT,
    isfwhinfoupdate TEXT,
    beizhu TEXT,
    builddate TEXT,
    PRIMARY KEY (userid, fuwuhaoid)
);

-- customer-service members of a service account
CREATE TABLE IF NOT EXISTS wsfuwuhaokefu (
    fuwuhaoid TEXT,
    userid TEXT,
    membertype TEXT,
    builddate TEXT,
    PRIMARY KEY (fuwuhaoid, userid)
);

-- reload bookkeeping per user: flag 0 = reload needed, date in epoch seconds
CREATE TABLE IF NOT EXISTS wsloaduserdata (
    userid TEXT,
    addressbooksflag TEXT,
    addressbooksdate TEXT,
    addressbooksgroupflag TEXT,
    addressbooksgroupdate TEXT,
    userqunflag TEXT,
    userqundate TEXT,
    fuwuhaoflag TEXT,
    fuwuhaodate TEXT,
    PRIMARY KEY (userid)
);

-- emoji images
CREATE TABLE IF NOT EXISTS wsemoji (
    emojiid TEXT,
    emojiname TEXT,
    type TEXT,
    builddate TEXT,
    orderid TEXT,
    emojiicon BLOB,
    emojiiconsmall BLOB,
    picsize TEXT,
    picsizesmall TEXT,
    bak0 TEXT,
    bak1 TEXT,
    groupid TEXT,
    PRIMARY KEY (emojiid)
);

-- emoji groups of the shop
CREATE TABLE IF NOT EXISTS wsemojigroup (
    groupid TEXT,
    groupname TEXT,
    type TEXT,
    builddate TEXT,
    orderid TEXT,
    count TEXT,
    groupinfo TEXT,
    groupdetailinfo TEXT,
    headicon BLOB,
    headiconsmall BLOB,
    authname TEXT,
    authid TEXT,
    authurl TEXT,
    bannerid TEXT,
    bannerurl TEXT,
    donatenum TEXT,
    bak0 TEXT,
    bak1 TEXT,
    bak2 TEXT,
    bak3 TEXT,
    PRIMARY KEY (groupid)
);

-- emoji groups a user has downloaded
CREATE TABLE IF NOT EXISTS wsuseremojigroup (
    userid TEXT,
    groupid TEXT,
    bak0 TEXT,
    bak1 TEXT,
    PRIMARY KEY (userid, groupid)
);

-- favourite emojis (type 11 own image, 6 points to wsemoji)
CREATE TABLE IF NOT EXISTS wsemojifavorite (
    userid TEXT,
    groupid TEXT,
    favoritetype TEXT,
    emojiid TEXT,
    emojiname TEXT,
    type TEXT,
    picsize TEXT,
    picsizesmall TEXT,
    emojiicon BLOB,
    emojiiconsmall BLOB,
    builddate TEXT,
    orderid TEXT,
    bak0 TEXT,
    bak1 TEXT,
    bak2 TEXT,
    bak3 TEXT,
    PRIMARY KEY (userid, emojiid)
);

-- movies cache
CREATE TABLE IF NOT EXISTS wsmovies (
    movieid TEXT,
    moviename TEXT,
    type TEXT,
    builddate TEXT,
    orderid TEXT,
    count TEXT,
    movieinfo TEXT,
    moviedetailinfo TEXT,
    headicon BLOB,
    headiconsmall BLOB,
    authname TEXT,
    authid TEXT,
    authurl TEXT,
    bannerid TEXT,
    bannerurl TEXT,
    donatenum TEXT,
    viplevel TEXT,
    daoyan TEXT,
    yanyuan TEXT,
    moviedate TEXT,
    movietype TEXT,
    filename TEXT,
    moviearea TEXT,
    playcount TEXT,
    moviescore TEXT,
    bak1 TEXT,
    bak2 TEXT,
    bak3 TEXT,
    PRIMARY KEY (movieid)
);

-- motion records (bak1..bak3 = year, month, day)
CREATE TABLE IF NOT EXISTS wsmotion (
    userid TEXT,
    builddate INTEGER,
    motiontype TEXT,
    startlongitude TEXT,
    startlatitude TEXT,
    endlongitude TEXT,
    endtlatitude TEXT,
    motionpaths BLOB,
    distance TEXT,
    duration TEXT,
    starttime TEXT,
    endtime TEXT,
    calorie TEXT,
    speed TEXT,
    distribution TEXT,
    startelevation TEXT,
    endelevation TEXT,
    heartrate TEXT,
    respiratoryrate TEXT,
    stepnumber TEXT,
    bak1 TEXT,
    bak2 TEXT,
    bak3 TEXT,
    bak4 TEXT,
    bak5 TEXT,
    PRIMARY KEY (userid, builddate)
);

-- metered service motion records (bak4 = service account id)
CREATE TABLE IF NOT EXISTS wsmotionmeter (
    userid TEXT,
    builddate INTEGER,
    motiontype TEXT,
    startlongitude TEXT,
    startlatitude TEXT,
    endlongitude TEXT,
    endtlatitude TEXT,
    motionpaths BLOB,
    distance TEXT,
    duration TEXT,
    starttime TEXT,
    endtime TEXT,
    calorie TEXT,
    speed TEXT,
    distribution TEXT,
    startelevation TEXT,
    endelevation TEXT,
    heartrate TEXT,
    respiratoryrate TEXT,
    stepnumber TEXT,
    bak1 TEXT,
    bak2 TEXT,
    bak3 TEXT,
    bak4 TEXT,
    bak5 TEXT,
    rs_senderid TEXT,
    rs_nickname TEXT,
    rs_areacode TEXT,
    rs_mobilephone TEXT,
    rs_longitude TEXT,
    rs_latitude TEXT,
    rs_startlongitude TEXT,
    rs_startlatitude TEXT,
    rs_startaddresstitle TEXT,
    rs_startaddressname TEXT,
    rs_endlongitude TEXT,
    rs_endlatitude TEXT,
    rs_endaddresstitle TEXT,
    rs_endaddressname TEXT,
    rs_builddate TEXT,
    rs_keyword TEXT,
    rs_postscript TEXT,
    rs_maxrnum TEXT,
    rs_receiverfuwuhaoids TEXT,
    rs_bak TEXT,
    rs_xiaofei TEXT,
    rs_jiedanid TEXT,
    rs_isvalid TEXT,
    rs_bak0 TEXT,
    rs_bak1 TEXT,
    rs_bak2 TEXT,
    rs_bak3 TEXT,
    rs_bak4 TEXT,
    rs_bak5 TEXT,
    rs_bak6 TEXT,
    rs_bak7 TEXT,
    rs_bak8 TEXT,
    rs_bak9 TEXT,
    rs_bak10 TEXT,
    kefu_senderid TEXT,
    kefu_nickname TEXT,
    kefu_user_areacode TEXT,
    kefu_user_tel TEXT,
    kefu_longitude TEXT,
    kefu_latitude TEXT,
    kefubak1 TEXT,
    kefubak2 TEXT,
    kefubak3 TEXT,
    kefubak4 TEXT,
    kefubak5 TEXT,
    isbillcreate TEXT,
    PRIMARY KEY (bak4, userid, builddate)
);
