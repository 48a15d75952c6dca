#!/usr/bin/env python3
"""Stand-in for the app's server, which can't be had.

It answers what the app asks of /admin/index.php?[d=...&]c=...&m=... (POST, form or multipart, with
session_id) on every host the code names, over http on 127.0.0.1:80 and https on :443, from its own
sqlite data: seed.json plus everything the app saves. GET /admin/static/<path> serves the seed
pictures, the update file and the uploads; GET /__reset goes back to the seed (and drops sessions
and uploads). Answers have the shape the app's beans read: {"success", "message", "status_code", "data"}.
"""
import calendar
import datetime
import json
import mimetypes
import os
import re
import secrets
import shutil
import sqlite3
import ssl
import sys
import threading
import time
import traceback
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qsl, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
RUN = os.path.join(HERE, 'run')
UPLOADS = os.path.join(RUN, 'uploads')
STATIC = os.path.join(HERE, 'static')

LOCK = threading.Lock()
ROUTES = {}
sessions = {}
db = None
seed = {}

SCHEMA = """
CREATE TABLE agents(agentid INTEGER PRIMARY KEY, agentname, agentaddr, linkman, linktel, agentscale, agentinfo,
	companykeys, adminverifycode, userverifycode, groupid INTEGER, logo, dateline);
CREATE TABLE bureaus(bureauid INTEGER PRIMARY KEY, bureautype, bureauname, address, carlines, contacttel);
CREATE TABLE companies(companyid INTEGER PRIMARY KEY, companyname, companyshortname, agentid INTEGER, serviceuserid INTEGER,
	companyindustry, linkman, linktel, companyaddr, companykeys, adminverifycode, userverifycode, logo,
	tradebureau INTEGER, nationbureau INTEGER, localbureau INTEGER, companydata, dateline);
CREATE TABLE users(userid INTEGER PRIMARY KEY, username UNIQUE, password, realname, rolecode, agentid INTEGER,
	companyid INTEGER, mobile, email, usersex INTEGER, jobname, avatar, companyadopen, dateline, modifytime);
CREATE TABLE contacts(contactid INTEGER PRIMARY KEY, agentid INTEGER, contactname, contacttel, backuptel, address, carlines, dateline);
CREATE TABLE tgroups(groupid INTEGER PRIMARY KEY, groupname, groupinfo, agentid INTEGER, dateline);
CREATE TABLE threads(threadid INTEGER PRIMARY KEY, groupid INTEGER, userid INTEGER, threadtype INTEGER, subject, message,
	displayorder INTEGER DEFAULT 0, viewnum INTEGER DEFAULT 0, dateline);
CREATE TABLE thread_pics(picid INTEGER PRIMARY KEY, threadid INTEGER, picpath);
CREATE TABLE posts(postid INTEGER PRIMARY KEY, threadid INTEGER, userid INTEGER, message, dateline);
CREATE TABLE thread_keeps(keepid INTEGER PRIMARY KEY, userid INTEGER, threadid INTEGER, dateline);
CREATE TABLE sites(busiid INTEGER PRIMARY KEY, idtype, idvalue INTEGER, businame, busitag, busimemo, ishome INTEGER DEFAULT 0,
	logo, dateline);
CREATE TABLE actions(actionid INTEGER PRIMARY KEY, busiid INTEGER, parentid INTEGER DEFAULT 0, actionname, actiontype);
CREATE TABLE infos(infoid INTEGER PRIMARY KEY, busiid INTEGER, actionid INTEGER, title, brief, content, pic, dateline);
CREATE TABLE company_keeps(keepid INTEGER PRIMARY KEY, userid INTEGER, companyid INTEGER, dateline);
CREATE TABLE categories(catid INTEGER PRIMARY KEY, catname);
CREATE TABLE articles(infoid INTEGER PRIMARY KEY, catid INTEGER, title, content, pic, istop INTEGER DEFAULT 0, dateline);
CREATE TABLE notices(noticeid INTEGER PRIMARY KEY, agentid INTEGER, userid INTEGER, noticetitle, noticecontent, dateline);
CREATE TABLE notice_companies(noticeid INTEGER, companyid INTEGER);
CREATE TABLE notice_reads(noticeid INTEGER, userid INTEGER);
CREATE TABLE messages(msgid INTEGER PRIMARY KEY, companyid INTEGER, agentid INTEGER, msgtype INTEGER, userid INTEGER,
	msgcontent, pic, read INTEGER, dateline);
CREATE TABLE handovers(handoverid INTEGER PRIMARY KEY, companyid INTEGER, typename, handoverinfo, handoverstatus TEXT,
	operateuid INTEGER, dateline, modifytime);
CREATE TABLE notes(noteid INTEGER PRIMARY KEY, companyid INTEGER, userid INTEGER, accountyear INTEGER, accountmonth INTEGER,
	accountday INTEGER, accounttype, accountmoney REAL, accounttitle, dateline);
CREATE TABLE months(companyid INTEGER, accountyear INTEGER, accountmonth INTEGER, incomebusiness REAL, incomeinvoice REAL,
	monthincome REAL, monthtax REAL, paybase REAL, balance REAL);
CREATE TABLE feedback(id INTEGER PRIMARY KEY, userid INTEGER, username, content, idtype, idvalue, dateline);
"""

NOTE_TYPES = ('C0', 'C1', 'C2', 'C3', 'C4', 'C5')
# handover states: 11 kept by the agency, 12 sent by the agency, 21 kept by the customer, 22 sent by the customer
AGENT_MOVES = {('11', '12'), ('12', '11'), ('22', '11')}
COMPANY_MOVES = {('21', '22'), ('22', '21'), ('12', '21')}


class Fail(Exception):
	def __init__(self, message, code=400):
		super().__init__(message)
		self.message = message
		self.code = code


def route(c, m):
	def deco(f):
		ROUTES[(c, m)] = f
		return f
	return deco


# ---------------------------------------------------------------- data

def q(sql, *args):
	return db.execute(sql, args).fetchall()


def q1(sql, *args):
	return db.execute(sql, args).fetchone()


def x(sql, *args):
	return db.execute(sql, args).lastrowid


def insert(table, row):
	cols = list(row)
	return x('INSERT INTO %s (%s) VALUES (%s)' % (table, ','.join(cols), ','.join('?' * len(cols))), *row.values())


def now():
	return int(time.time())


def month_of(offset):
	d = datetime.date.today()
	n = d.year * 12 + d.month - 1 + offset
	return n // 12, n % 12 + 1


def load_seed():
	global db
	with open(os.path.join(HERE, 'seed.json'), encoding='utf-8') as f:
		seed.clear()
		seed.update(json.load(f))
	db = sqlite3.connect(':memory:', check_same_thread=False)
	db.row_factory = sqlite3.Row
	db.executescript(SCHEMA)
	t0 = now()
	today = datetime.date.today()

	def when(r):
		return t0 - int(r.get('ago', 0) * 86400)

	def rows(name, skip=()):
		for r in seed.get(name, []):
			yield r, {k: v for k, v in r.items() if k not in skip and k != 'ago'}

	for r, row in rows('agents'):
		insert('agents', dict(row, dateline=when(r)))
	for r, row in rows('bureaus'):
		insert('bureaus', row)
	for r, row in rows('companies', ('bureaus', 'companydata')):
		t, n, l = r['bureaus']
		insert('companies', dict(row, tradebureau=t, nationbureau=n, localbureau=l, logo=r.get('logo', 'seed/logo_company.png'),
			companydata=json.dumps(r.get('companydata', {}), ensure_ascii=False), dateline=when(r)))
	for r, row in rows('users'):
		insert('users', dict(row, companyadopen=r.get('companyadopen', '1'), dateline=t0 - 86400 * 365, modifytime=t0))
	for table in ('contacts', 'tgroups', 'sites', 'actions', 'infos', 'categories', 'articles'):
		for r, row in rows('groups' if table == 'tgroups' else table):
			if table not in ('actions', 'categories'):
				row['dateline'] = when(r)
			insert(table, row)
	for r, row in rows('threads', ('pics',)):
		insert('threads', dict(row, dateline=when(r)))
		for p in r.get('pics', []):
			insert('thread_pics', {'threadid': r['threadid'], 'picpath': p})
	count = {}
	for r, row in rows('posts'):
		# replies follow their topic ten minutes apart, in seed order
		count[r['threadid']] = count.get(r['threadid'], 0) + 1
		start = q1('SELECT dateline FROM threads WHERE threadid=?', r['threadid'])['dateline']
		insert('posts', dict(row, dateline=min(t0, start + 600 * count[r['threadid']])))
	for name in ('thread_keeps', 'company_keeps', 'notice_reads'):
		for r, row in rows(name):
			if name != 'notice_reads':
				row['dateline'] = t0
			insert(name, row)
	for r, row in rows('notices', ('companies',)):
		nid = insert('notices', dict(row, dateline=when(r)))
		for cid in r['companies']:
			insert('notice_companies', {'noticeid': nid, 'companyid': cid})
	for r, row in rows('messages'):
		c = q1('SELECT agentid FROM companies WHERE companyid=?', r['companyid'])
		insert('messages', dict(row, agentid=c['agentid'], pic=r.get('pic', ''), read=r.get('read', 0), dateline=when(r)))
	for r, row in rows('handovers'):
		insert('handovers', dict(row, dateline=when(r), modifytime=when(r)))
	for r, row in rows('notes', ('month', 'day')):
		y, m = month_of(r['month'])
		last = today.day if (y, m) == (today.year, today.month) else calendar.monthrange(y, m)[1]
		d = min(r['day'], last)
		insert('notes', dict(row, accountyear=y, accountmonth=m, accountday=d,
			dateline=int(time.mktime(datetime.datetime(y, m, d, 10).timetuple()))))
	for r, row in rows('months', ('month',)):
		y, m = month_of(r['month'])
		insert('months', dict(row, accountyear=y, accountmonth=m))


def reset():
	load_seed()
	db.commit()
	sessions.clear()
	shutil.rmtree(UPLOADS, ignore_errors=True)


def save_upload(kind, name, data):
	path = 'upload/%s/%s_%d_%s.jpg' % (kind, name, now(), secrets.token_hex(3))
	full = os.path.join(UPLOADS, path)
	os.makedirs(os.path.dirname(full), exist_ok=True)
	with open(full, 'wb') as f:
		f.write(data)
	return path


# ---------------------------------------------------------------- request context

class Ctx:
	def __init__(self, params, files):
		self.p = params
		self.files = files
		uid = sessions.get(params.get('session_id') or '')
		self.user = q1('SELECT * FROM users WHERE userid=?', uid) if uid else None

	def get(self, name, default=''):
		v = self.p.get(name)
		return default if v is None else v.strip()

	def need_user(self):
		if not self.user:
			raise Fail('请先登录', 401)
		return self.user

	def need_agent(self):
		u = self.need_user()
		if not u['agentid']:
			raise Fail('只有财务公司用户可以使用此功能', 403)
		return u

	def company(self):
		"""The company a call acts on: a customer's own, or the agency's customer named by companyid."""
		u = self.need_user()
		if u['companyid']:
			return q1('SELECT * FROM companies WHERE companyid=?', u['companyid'])
		cid = self.get('companyid')
		if not cid or cid in ('0', 'null'):
			raise Fail('请先选择客户公司')
		c = q1('SELECT * FROM companies WHERE companyid=?', cid)
		if not c or c['agentid'] != u['agentid']:
			raise Fail('该公司不是您的客户')
		return c

	def page(self):
		try:
			page = max(1, int(self.get('page') or 1))
		except ValueError:
			page = 1
		try:
			rows = max(1, int(self.get('rows') or 20))
		except ValueError:
			rows = 20
		return page, rows

	def paged(self, sql, args, fn):
		"""Runs sql for the page asked (page/rows) and gives (total, [fn(row)])."""
		page, rows = self.page()
		total = q1('SELECT COUNT(*) FROM (%s)' % sql, *args)[0]
		return total, [fn(r) for r in q(sql + ' LIMIT ? OFFSET ?', *args, rows, (page - 1) * rows)]


def like(text):
	return '%' + text.replace('\\', '\\\\').replace('%', '\\%').replace('_', '\\_') + '%'


def s(v):
	return '' if v is None else str(v)


def money(v):
	return '%.2f' % (v or 0)


def user(uid):
	return q1('SELECT * FROM users WHERE userid=?', uid) if uid else None


def agent(aid):
	return q1('SELECT * FROM agents WHERE agentid=?', aid) if aid else None


def group_name(gid):
	g = q1('SELECT groupname FROM tgroups WHERE groupid=?', gid)
	return g['groupname'] if g else ''


def org_name(u):
	if not u:
		return ''
	if u['agentid']:
		return agent(u['agentid'])['agentname']
	return q1('SELECT companyname FROM companies WHERE companyid=?', u['companyid'])['companyname']


def display_name(u):
	return (u['realname'] or u['username']) if u else ''


def stamp(row, u=None):
	"""When and by whom, as the app's records carry it."""
	return {'dateline': s(row['dateline']), 'modifytime': s(row['dateline']),
		'operateuid': s(u['userid']) if u else '', 'operateuname': display_name(u)}


def pic(path, key):
	"""picid/picpath/picthumb of a record with at most one picture ("0" as picid when it has none)."""
	return {'picid': s(key) if path else '0', 'picpath': path or '', 'picthumb': path or ''}


# ---------------------------------------------------------------- answers in the beans' shapes

def user_json(u, session_id=''):
	a, c = agent(u['agentid']), q1('SELECT * FROM companies WHERE companyid=?', u['companyid'])
	avatar = u['avatar'] or ''
	if a:
		members = q1('SELECT COUNT(*) FROM users WHERE agentid=?', a['agentid'])[0]
		newmsg = q1('SELECT COUNT(*) FROM messages WHERE agentid=? AND msgtype=1 AND read=0', a['agentid'])[0]
		newnotice = 0
	else:
		members = q1('SELECT COUNT(*) FROM users WHERE companyid=?', c['companyid'])[0]
		newmsg = q1('SELECT COUNT(*) FROM messages WHERE companyid=? AND msgtype=2 AND read=0', c['companyid'])[0]
		newnotice = q1('SELECT COUNT(*) FROM notice_companies n WHERE companyid=? AND NOT EXISTS '
			'(SELECT 1 FROM notice_reads r WHERE r.noticeid=n.noticeid AND r.userid=?)', c['companyid'], u['userid'])[0]
	d = {'memberid': s(u['userid']), 'userid': s(u['userid']), 'username': u['username'], 'nickname': display_name(u),
		'realname': u['realname'] or '', 'userstatus': '1', 'adminrolecode': u['rolecode'],
		'adminagentid': s(a['agentid']) if a else '0', 'adminagentname': a['agentname'] if a else '',
		'admincompanyid': s(c['companyid']) if c else '0', 'admincompanyname': c['companyname'] if c else '',
		'adminagentnum': s(members) if a else '0', 'admincompanynum': s(members) if c else '0',
		'dateline': s(u['dateline']), 'modifytime': s(u['modifytime']), 'regtime': s(u['dateline']),
		'email': u['email'] or '', 'mobile': u['mobile'] or '',
		'avatar': avatar, 'avatar_middle': avatar, 'avatar_small': avatar, 'session_id': session_id,
		'companyadopen': u['companyadopen'], 'newnoticenum': s(newnotice), 'newmessagenum': s(newmsg),
		'serviceextend': '0', 'serviceusermobile': '', 'usersex': u['usersex'] or 0, 'jobname': u['jobname'] or ''}
	if a:
		d['groupid'], d['groupname'] = s(a['groupid']), group_name(a['groupid'])
		d['adminagent'] = {'groupid': d['groupid'], 'groupname': d['groupname']}
	if c:
		d['admincompany'] = company_json(c, u)
		d['serviceusermobile'] = d['admincompany']['serviceusermobile']
	return d


def bureau_json(bid, a):
	b = q1('SELECT * FROM bureaus WHERE bureauid=?', bid)
	return b and {'bureauid': s(b['bureauid']), 'bureautype': b['bureautype'], 'bureauname': b['bureauname'],
		'address': b['address'], 'carlines': b['carlines'], 'contacttel': b['contacttel'],
		'agentid': s(a['agentid']), 'agentname': a['agentname']}


def company_json(c, viewer=None):
	"""A customer company; its papers, bureaus and agency contact only for its own users and its agency."""
	a, su = agent(c['agentid']), user(c['serviceuserid'])
	cid = c['companyid']
	admin = q1("SELECT * FROM users WHERE companyid=? AND rolecode='C01' ORDER BY userid", cid)
	count = lambda sql: s(q1(sql, cid)[0])
	d = {'companyid': s(cid), 'companyname': c['companyname'], 'companyshortname': c['companyshortname'],
		'companyaddr': c['companyaddr'], 'companyindustry': c['companyindustry'], 'companykeys': c['companykeys'] or '',
		'companylogo': c['logo'], 'companylogo_middle': c['logo'], 'companylogo_small': c['logo'],
		'linkman': c['linkman'], 'linktel': c['linktel'],
		'manageuserid': s(admin['userid']) if admin else '', 'manageusername': display_name(admin),
		'membernum': count('SELECT COUNT(*) FROM users WHERE companyid=?'),
		'messagenum': count('SELECT COUNT(*) FROM messages WHERE companyid=?'),
		'newmessagenum': count('SELECT COUNT(*) FROM messages WHERE companyid=? AND msgtype=1 AND read=0'),
		'noticenum': count('SELECT COUNT(*) FROM notice_companies WHERE companyid=?'),
		'sendgoodsnum': count("SELECT COUNT(*) FROM handovers WHERE companyid=? AND handoverstatus='22'"),
		'keepnum': count('SELECT COUNT(*) FROM company_keeps WHERE companyid=?'), 'servicenum': '0',
		'serviceagentid': s(a['agentid']), 'serviceagentname': a['agentname'], 'serviceuserid': s(c['serviceuserid']),
		'serviceusername': display_name(su), 'serviceusermobile': su['mobile'] if su else '', 'serviceextend': '0',
		'dateline': s(c['dateline']), 'modifytime': s(c['dateline'])}
	if viewer and (viewer['companyid'] == cid or viewer['agentid'] == c['agentid']):
		data = json.loads(c['companydata'])
		d['companydata'] = {k: data.get(k, '') for k in ('bankaccount', 'bankname', 'companylocaluser', 'companynationuser',
			'companytradeuser', 'computercode', 'orgcode', 'otherinfo', 'securityname', 'securitypass', 'securitytel',
			'taxcode', 'tradecode')}
		d['companytrade'] = bureau_json(c['tradebureau'], a)
		d['companynation'] = bureau_json(c['nationbureau'], a)
		d['companylocal'] = bureau_json(c['localbureau'], a)
		d['agentinfo'] = {'agentname': a['agentname'], 'agentaddr': a['agentaddr'], 'linkman': a['linkman'], 'linktel': a['linktel'],
			'userid': s(c['serviceuserid']), 'username': display_name(su), 'realname': display_name(su),
			'usermobile': su['mobile'] if su else ''}
	return d


def agent_json(a):
	return {'agentid': s(a['agentid']), 'agentname': a['agentname'], 'agentaddr': a['agentaddr'], 'agentinfo': a['agentinfo'],
		'agentscale': a['agentscale'], 'linkman': a['linkman'], 'linktel': a['linktel'], 'companykeys': a['companykeys'],
		'agentlogo_original': a['logo'], 'agentlogo_middle': a['logo'], 'agentlogo_small': a['logo'],
		'companynum': s(q1('SELECT COUNT(*) FROM companies WHERE agentid=?', a['agentid'])[0]),
		'membernum': s(q1('SELECT COUNT(*) FROM users WHERE agentid=?', a['agentid'])[0]),
		'dateline': s(a['dateline']), 'modifytime': s(a['dateline'])}


def site_json(b):
	return {'busiid': s(b['busiid']), 'businame': b['businame'], 'busitag': b['busitag'], 'busimemo': b['busimemo'],
		'busilogo': b['logo'] or '', 'idtype': b['idtype'], 'idvalue': s(b['idvalue']),
		'infonum': s(q1('SELECT COUNT(*) FROM infos WHERE busiid=?', b['busiid'])[0]),
		'dateline': s(b['dateline']), 'modifytime': s(b['dateline'])}


def info_json(i, with_content=True):
	b = q1('SELECT businame FROM sites WHERE busiid=?', i['busiid'])
	a = q1('SELECT actionname FROM actions WHERE actionid=?', i['actionid'])
	d = dict({'infoid': s(i['infoid']), 'busiid': s(i['busiid']), 'businame': b['businame'] if b else '',
		'actionid': s(i['actionid']), 'actionname': a['actionname'] if a else '', 'title': i['title'],
		'brief': i['brief'] or (i['content'] or '')[:40], 'dateline': s(i['dateline']), 'modifytime': s(i['dateline'])},
		**pic(i['pic'], i['infoid']))
	if with_content:
		d['content'] = i['content']
	return d


def topic_json(t, detail=False, viewer=None):
	u = user(t['userid'])
	pics = q('SELECT * FROM thread_pics WHERE threadid=? ORDER BY picid', t['threadid'])
	last = q1('SELECT * FROM posts WHERE threadid=? ORDER BY dateline DESC, postid DESC', t['threadid'])
	lastu = user(last['userid']) if last else u
	avatar = u['avatar'] if u else ''
	d = {'threadid': s(t['threadid']), 'subject': t['subject'], 'brief': (t['message'] or '')[:40],
		'groupid': s(t['groupid']), 'groupname': group_name(t['groupid']), 'typeid': s(t['threadtype']),
		'typename': '工作安排' if t['threadtype'] == 2 else '话题', 'userid': s(t['userid']),
		'username': u['username'] if u else '', 'agentname': org_name(u), 'avatar_small': avatar, 'avatar_middle': avatar,
		'displayorder': s(t['displayorder']), 'viewnum': s(t['viewnum']),
		'replynum': s(q1('SELECT COUNT(*) FROM posts WHERE threadid=?', t['threadid'])[0]),
		'lastpost': s(last['dateline'] if last else t['dateline']), 'lastauthor': display_name(lastu),
		'lastauthorid': s(lastu['userid']) if lastu else ''}
	d.update(pic(pics[0]['picpath'] if pics else '', pics[0]['picid'] if pics else 0))
	d.update(stamp(t, u))
	if detail:
		keep = viewer and q1('SELECT keepid FROM thread_keeps WHERE userid=? AND threadid=?', viewer['userid'], t['threadid'])
		d.update({'message': t['message'], 'threadtype': s(t['threadtype']), 'isthread': '1', 'avatar': avatar,
			'keepid': s(keep['keepid']) if keep else '0', 'picnum': s(len(pics)),
			'piclist': [{'picid': s(p['picid']), 'picpath': p['picpath'], 'picthumb': p['picpath'], 'picwidth': 0, 'picheight': 0}
				for p in pics]})
	return d


def reply_json(p):
	u = user(p['userid'])
	avatar = u['avatar'] if u else ''
	t = q1('SELECT groupid FROM threads WHERE threadid=?', p['threadid'])
	return dict({'postid': s(p['postid']), 'threadid': s(p['threadid']), 'message': p['message'], 'isthread': '0',
		'userid': s(p['userid']), 'username': u['username'] if u else '', 'avatar': avatar, 'avatar_middle': avatar,
		'avatar_small': avatar, 'groupid': s(t['groupid']), 'groupname': group_name(t['groupid']), 'picnum': '0'},
		**pic('', 0), **stamp(p, u))


def ask_json(mrow, newflag='0'):
	"""A consultation message: msgtype 1 from the company (shown left), 2 from the agency; picpath "0" when text."""
	c = q1('SELECT * FROM companies WHERE companyid=?', mrow['companyid'])
	a, u = agent(mrow['agentid']), user(mrow['userid'])
	cu = u if mrow['msgtype'] == 1 else None
	au = u if mrow['msgtype'] == 2 else None
	d = {'msgid': s(mrow['msgid']), 'msgtype': s(mrow['msgtype']), 'msgcontent': mrow['msgcontent'], 'newflag': newflag,
		'companyid': s(c['companyid']), 'companyname': c['companyname'],
		'companylogo': c['logo'], 'companylogo_middle': c['logo'], 'companylogo_small': c['logo'],
		'companyuserid': s(cu['userid']) if cu else '', 'companyusername': display_name(cu),
		'agentid': s(a['agentid']), 'agentname': a['agentname'],
		'agentlogo': a['logo'], 'agentlogo_middle': a['logo'], 'agentlogo_small': a['logo'],
		'agentuserid': s(au['userid']) if au else '', 'agentusername': display_name(au),
		'picid': s(mrow['msgid']) if mrow['pic'] else '0', 'picpath': mrow['pic'] or '0', 'picthumb': mrow['pic'] or '0'}
	if mrow['pic']:
		d['pic_result'] = {'picid': d['picid'], 'picpath': mrow['pic'], 'picthumb': mrow['pic'], 'success': True}
	d.update(stamp(mrow, u))
	return d


def notice_json(n, newflag='0'):
	a, u = agent(n['agentid']), user(n['userid'])
	d = {'noticeid': n['noticeid'], 'noticetitle': n['noticetitle'], 'noticecontent': n['noticecontent'], 'newflag': newflag,
		'agentid': a['agentid'], 'agentname': a['agentname'],
		'agentlogo': a['logo'], 'agentlogo_middle': a['logo'], 'agentlogo_small': a['logo'],
		'viewnum': q1('SELECT COUNT(*) FROM notice_reads WHERE noticeid=?', n['noticeid'])[0]}
	d.update(stamp(n, u))
	d['operateuid'] = n['userid'] or 0
	return d


def stuff_json(h):
	c = q1('SELECT * FROM companies WHERE companyid=?', h['companyid'])
	a = agent(c['agentid'])
	d = {'handoverid': s(h['handoverid']), 'typename': h['typename'], 'handoverinfo': h['handoverinfo'] or '',
		'handoverstatus': h['handoverstatus'], 'companyid': s(c['companyid']), 'companyname': c['companyname'],
		'agentid': s(a['agentid']), 'agentname': a['agentname']}
	d.update(stamp(h, user(h['operateuid'])))
	d['modifytime'] = s(h['modifytime'])
	return d


def knowledge_json(r, with_content=True):
	cat = q1('SELECT catname FROM categories WHERE catid=?', r['catid'])
	d = {'infoid': s(r['infoid']), 'catid': s(r['catid']), 'catname': cat['catname'] if cat else '', 'title': r['title'],
		'brief': (r['content'] or '')[:40], 'istop': s(r['istop']), 'picnum': '1' if r['pic'] else '0',
		'dateline': s(r['dateline']), 'modifytime': s(r['dateline']), 'operateuid': '0', 'operateuname': '财税知识库'}
	d.update(pic(r['pic'], r['infoid']))
	if with_content:
		d['content'] = r['content']
	return d


def ok(data=None, message='操作成功'):
	return data, message


# ---------------------------------------------------------------- members

@route('api_member', 'login')
def login(ctx):
	u = q1('SELECT * FROM users WHERE username=?', ctx.get('username'))
	if not u or u['password'] != ctx.p.get('password', ''):
		raise Fail('用户名或密码错误')
	sid = secrets.token_hex(16)
	sessions[sid] = u['userid']
	return ok(user_json(u, sid), '登录成功')


def org_by_code(code):
	"""(role, agentid, companyid) that a verify code gives, or None."""
	for a in q('SELECT * FROM agents'):
		if code in (a['adminverifycode'], a['userverifycode']):
			return ('B01' if code == a['adminverifycode'] else 'B02'), a['agentid'], None
	for c in q('SELECT * FROM companies'):
		if code and code in (c['adminverifycode'], c['userverifycode']):
			return ('C01' if code == c['adminverifycode'] else 'C02'), None, c['companyid']
	return None


@route('api_member', 'register')
def register(ctx):
	name, pwd, code = ctx.get('username'), ctx.p.get('password', ''), ctx.get('verifycode')
	if not name or not pwd or not code:
		raise Fail('请填写完整的注册信息')
	if q1('SELECT 1 FROM users WHERE username=?', name):
		raise Fail('用户名已存在')
	org = org_by_code(code)
	if not org:
		raise Fail('验证码错误')
	uid = insert('users', {'username': name, 'password': pwd, 'realname': name, 'rolecode': org[0], 'agentid': org[1],
		'companyid': org[2], 'mobile': '', 'email': '', 'usersex': 0, 'jobname': '', 'avatar': 'seed/avatar_m.png',
		'companyadopen': '1', 'dateline': now(), 'modifytime': now()})
	sid = secrets.token_hex(16)
	sessions[sid] = uid
	return ok(user_json(user(uid), sid), '注册成功')


@route('api_member', 'forgot_password')
def forgot_password(ctx):
	u = q1('SELECT * FROM users WHERE username=?', ctx.get('username'))
	if not u:
		raise Fail('用户不存在')
	if not ctx.p.get('password'):
		raise Fail('请输入新密码')
	org = org_by_code(ctx.get('verifycode'))
	if not org or (org[1], org[2]) != (u['agentid'], u['companyid']):
		raise Fail('验证码错误')
	x('UPDATE users SET password=?, modifytime=? WHERE userid=?', ctx.p['password'], now(), u['userid'])
	for sid in [k for k, v in sessions.items() if v == u['userid']]:
		del sessions[sid]
	return ok(None, '密码已重置,请用新密码登录')


@route('api_member', 'user_info')
def user_info(ctx):
	me = ctx.need_user()
	uid = ctx.get('userid') or me['userid']
	u = user(uid)
	if not u:
		raise Fail('用户不存在')
	return ok(user_json(u, ctx.get('session_id') if u['userid'] == me['userid'] else ''), '获取成功')


@route('api_member', 'edit_userinfo')
def edit_userinfo(ctx):
	u = ctx.need_user()
	try:
		sex = int(ctx.get('usersex') or u['usersex'] or 0)
	except ValueError:
		sex = -1
	if sex not in (0, 1, 2):
		raise Fail('性别不正确')
	x('UPDATE users SET usersex=?, jobname=?, modifytime=? WHERE userid=?', sex, ctx.get('jobname'), now(), u['userid'])
	return ok(None, '修改成功')


@route('api_member', 'edit_memberinfo')
def edit_memberinfo(ctx):
	u = ctx.need_user()
	value = ctx.get('companyadopen')
	if value not in ('0', '1'):
		raise Fail('设置不正确')
	x('UPDATE users SET companyadopen=?, modifytime=? WHERE userid=?', value, now(), u['userid'])
	return ok({'companyadopen': value, 'modifytime': s(now()), 'success': True}, '设置成功')


@route('api_member', 'change_pwd')
def change_pwd(ctx):
	u = ctx.need_user()
	if ctx.p.get('passwordold', '') != u['password']:
		raise Fail('原密码错误')
	new = ctx.p.get('password1', '')
	if not new:
		raise Fail('请输入新密码')
	if new != ctx.p.get('password2', ''):
		raise Fail('两次输入的密码不一致')
	x('UPDATE users SET password=?, modifytime=? WHERE userid=?', new, now(), u['userid'])
	for sid in [k for k, v in sessions.items() if v == u['userid']]:
		del sessions[sid]
	return ok(None, '密码修改成功,请重新登录')


@route('api_member', 'upload_avatar')
def upload_avatar(ctx):
	u = ctx.need_user()
	data = ctx.files.get('avatar')
	if not data:
		raise Fail('请选择头像图片')
	path = save_upload('avatar', 'u%d' % u['userid'], data)
	x('UPDATE users SET avatar=?, modifytime=? WHERE userid=?', path, now(), u['userid'])
	return ok({'avatar': path, 'avatar_middle': path, 'avatar_small': path}, '头像上传成功')


# ---------------------------------------------------------------- common

def version_key(v):
	return tuple(int(p) if p.isdigit() else 0 for p in (v or '0').split('.'))


@route('api_common', 'check_version')
def check_version(ctx):
	latest = seed['version']
	if version_key(latest['versioncode']) > version_key(ctx.get('versioncode')):
		return ok(dict(latest), '发现新版本' + latest['versioncode'])
	raise Fail('当前已是最新版本')


@route('api_common', 'feedback')
def feedback(ctx):
	content = ctx.get('content')
	if not content:
		raise Fail('请填写内容')
	idtype = ctx.get('idtype') or ctx.get('idType')
	insert('feedback', {'userid': ctx.user['userid'] if ctx.user else None, 'username': ctx.get('username'),
		'content': content, 'idtype': idtype, 'idvalue': ctx.get('idvalue'), 'dateline': now()})
	return ok(None, '举报已提交,我们会尽快处理' if idtype == 'userid' else '提交成功,感谢您的反馈')


# ---------------------------------------------------------------- expenses (notes) and month figures

@route('api_company_account', 'account_info')
def account_info(ctx):
	c = ctx.company()
	try:
		y, m = int(ctx.get('accountyear')), int(ctx.get('accountmonth'))
	except ValueError:
		raise Fail('请选择年月')
	rec = q1('SELECT * FROM months WHERE companyid=? AND accountyear=? AND accountmonth=?', c['companyid'], y, m)
	sums = {t: 0.0 for t in NOTE_TYPES}
	notes = q('SELECT accounttype, SUM(accountmoney) AS total FROM notes WHERE companyid=? AND accountyear=? AND accountmonth=? '
		'GROUP BY accounttype', c['companyid'], y, m)
	if not rec and not notes:
		return ok({}, '该月暂无数据')
	for n in notes:
		sums[n['accounttype']] = n['total']
	f = lambda k: (rec[k] if rec else 0) or 0
	other = sum(sums.values())
	paytotal = f('paybase') + other
	profit = f('incomebusiness') - paytotal
	taxincome = max(profit, 0) * 0.25
	a = agent(c['agentid'])
	return ok({'accountid': '%d%04d%02d' % (c['companyid'], y, m), 'companyid': s(c['companyid']), 'companyname': c['companyname'],
		'accountyear': str(y), 'accountmonth': '%02d' % m, 'accountdate': '%d-%02d' % (y, m),
		'incomebusiness': money(f('incomebusiness')), 'incomeinvoice': money(f('incomeinvoice')),
		'monthincome': money(f('monthincome')), 'monthtax': money(f('monthtax')),
		'monthpaytotal': money(paytotal), 'paytotal': money(paytotal), 'payothertotal': money(other),
		'payotherstat': {t: {'money': money(v), 'percent': round(v * 100.0 / other, 1) if other else 0.0} for t, v in sums.items()},
		'profittotal': money(profit), 'taxincome': money(taxincome), 'profitnet': money(profit - taxincome),
		'taxtotal': money(f('monthtax') + taxincome),
		'accountmoney': money(f('balance') + f('monthincome') - paytotal - f('monthtax')),
		'agentid': s(a['agentid']), 'agentname': a['agentname'], 'dateline': s(now()), 'modifytime': s(now()),
		'operateuid': '', 'operateuname': ''}, '获取成功')


@route('api_company_acc_note', 'account_save')
def note_save(ctx):
	u, c = ctx.need_user(), ctx.company()
	try:
		y, m, d = int(ctx.get('accountyear')), int(ctx.get('accountmonth')), int(ctx.get('accountday'))
		datetime.date(y, m, d)
	except ValueError:
		raise Fail('日期不正确')
	try:
		amount = float(ctx.get('accountmoney').replace(',', ''))
	except ValueError:
		amount = 0
	if amount <= 0:
		raise Fail('请填写正确的金额')
	kind = ctx.get('accounttype')
	if kind not in NOTE_TYPES:
		raise Fail('支出类型不正确')
	insert('notes', {'companyid': c['companyid'], 'userid': u['userid'], 'accountyear': y, 'accountmonth': m, 'accountday': d,
		'accounttype': kind, 'accountmoney': amount, 'accounttitle': ctx.get('accounttitle'), 'dateline': now()})
	return ok(None, '保存成功')


@route('api_company_acc_note', 'account_page')
def note_page(ctx):
	c = ctx.company()
	a = agent(c['agentid'])
	rows = [dict({'noteid': s(n['noteid']), 'accountid': s(n['noteid']), 'accountyear': s(n['accountyear']),
		'accountmonth': s(n['accountmonth']), 'accountday': s(n['accountday']), 'accounttype': n['accounttype'],
		'accountmoney': money(n['accountmoney']), 'accounttitle': n['accounttitle'] or '',
		'companyid': s(c['companyid']), 'companyname': c['companyname'], 'agentid': s(a['agentid']), 'agentname': a['agentname']},
		**stamp(n, user(n['userid'])))
		for n in q('SELECT * FROM notes WHERE companyid=? AND accountyear=? AND accountmonth=? ORDER BY accountday, noteid',
			c['companyid'], ctx.get('accountyear'), ctx.get('accountmonth'))]
	return ok({'total': s(len(rows)), 'rows': rows}, '获取成功')


# ---------------------------------------------------------------- companies, agencies, contacts

@route('api_agent', 'company_list')
def company_list(ctx):
	u = ctx.need_agent()
	order = {'newmessagenum': 'newmsg DESC, ', 'sendgoodsnum': 'sendgoods DESC, '}.get(ctx.get('orderby'), '')
	sql = ('SELECT c.*, (SELECT COUNT(*) FROM messages WHERE companyid=c.companyid AND msgtype=1 AND read=0) AS newmsg, '
		"(SELECT COUNT(*) FROM handovers WHERE companyid=c.companyid AND handoverstatus='22') AS sendgoods "
		"FROM companies c WHERE agentid=? AND companyname LIKE ? ESCAPE '\\' ORDER BY " + order + 'companyid')
	total, rows = ctx.paged(sql, (u['agentid'], like(ctx.get('companyname'))), lambda c: company_json(c, u))
	return ok({'total': s(total), 'rows': rows}, '获取成功')


@route('api_agent', 'company_info')
def company_info(ctx):
	ctx.need_agent()
	return ok(company_json(ctx.company(), ctx.user), '获取成功')


@route('api_company_config', 'company_byid')
def company_byid(ctx):
	# without companyid: the customer's own company; with it: that company (another user's profile)
	u = ctx.need_user()
	if 'companyid' in ctx.p:
		c = q1('SELECT * FROM companies WHERE companyid=?', ctx.get('companyid'))
		if not c:
			raise Fail('该用户不属于客户公司')
	else:
		c = ctx.company()
	return ok(company_json(c, u), '获取成功')


@route('api_agent', 'agent_info')
def agent_info(ctx):
	return ok(agent_json(agent(ctx.need_agent()['agentid'])), '获取成功')


def contacts(ctx, agentid):
	sql = "SELECT * FROM contacts WHERE agentid=? AND contactname LIKE ? ESCAPE '\\' ORDER BY contactid"
	a = agent(agentid)
	total, rows = ctx.paged(sql, (agentid, like(ctx.get('contactname'))), lambda r: dict({
		'contactid': s(r['contactid']), 'contactname': r['contactname'], 'contacttel': r['contacttel'],
		'backuptel': r['backuptel'] or '', 'address': r['address'] or '', 'carlines': r['carlines'] or '',
		'contactmemo': '', 'bureauid': '0', 'agentid': s(agentid), 'agentname': a['agentname']}, **stamp(r)))
	return ok({'total': total, 'rows': rows}, '获取成功')


@route('api_agent_contact', 'contact_page')
def agent_contacts(ctx):
	return contacts(ctx, ctx.need_agent()['agentid'])


@route('api_company_contact', 'contact_page')
def company_contacts(ctx):
	return contacts(ctx, ctx.company()['agentid'])


# ---------------------------------------------------------------- consultation messages

def message_page(ctx, unread_type):
	c = ctx.company()
	sql = 'SELECT * FROM messages WHERE companyid=? ORDER BY dateline DESC, msgid DESC'
	total, rows = ctx.paged(sql, (c['companyid'],),
		lambda r: ask_json(r, '1' if r['msgtype'] == unread_type and not r['read'] else '0'))
	x('UPDATE messages SET read=1 WHERE companyid=? AND msgtype=?', c['companyid'], unread_type)
	return ok({'page': ctx.page()[0], 'start': (ctx.page()[0] - 1) * ctx.page()[1], 'total': total, 'rows': rows}, '获取成功')


def message_save(ctx, msgtype):
	u, c = ctx.need_user(), ctx.company()
	content, image = ctx.get('msgcontent'), ctx.files.get('image')
	if not content and not image:
		raise Fail('内容不能为空')
	pic = save_upload('message', 'c%d' % c['companyid'], image) if image else ''
	mid = insert('messages', {'companyid': c['companyid'], 'agentid': c['agentid'], 'msgtype': msgtype, 'userid': u['userid'],
		'msgcontent': content or 'pic', 'pic': pic, 'read': 0, 'dateline': now()})
	return ok(ask_json(q1('SELECT * FROM messages WHERE msgid=?', mid)), '发送成功')


@route('api_company_message', 'message_page')
def company_message_page(ctx):
	return message_page(ctx, 2)


@route('api_agent_message', 'message_page')
def agent_message_page(ctx):
	ctx.need_agent()
	return message_page(ctx, 1)


@route('api_company_message', 'message_save')
def company_message_save(ctx):
	return message_save(ctx, 1)


@route('api_agent_message', 'message_save')
def agent_message_save(ctx):
	ctx.need_agent()
	return message_save(ctx, 2)


# ---------------------------------------------------------------- notices

def notice_list(ctx, c, agentid, reader=None):
	sql = ('SELECT n.* FROM notices n JOIN notice_companies nc ON nc.noticeid=n.noticeid WHERE nc.companyid=? AND n.agentid=? '
		'ORDER BY n.dateline DESC, n.noticeid DESC')
	unread = lambda n: reader and not q1('SELECT 1 FROM notice_reads WHERE noticeid=? AND userid=?', n['noticeid'], reader)
	total, rows = ctx.paged(sql, (c['companyid'], agentid), lambda n: notice_json(n, '1' if unread(n) else '0'))
	for n in rows:
		if n['newflag'] == '1':
			insert('notice_reads', {'noticeid': n['noticeid'], 'userid': reader})
	page, size = ctx.page()
	return ok({'page': page, 'start': (page - 1) * size, 'length': len(rows), 'total': total, 'rows': rows}, '获取成功')


@route('api_company_notice', 'notice_page')
def company_notice_page(ctx):
	c = ctx.company()
	return notice_list(ctx, c, c['agentid'], ctx.user['userid'])


@route('api_agent_notice', 'notice_page')
def agent_notice_page(ctx):
	return notice_list(ctx, ctx.company(), ctx.need_agent()['agentid'])


@route('api_agent_notice', 'notice_save')
def notice_save(ctx):
	u = ctx.need_agent()
	content = ctx.get('noticecontent')
	if not content:
		raise Fail('通知内容不能为空')
	ids = [i for i in re.split(r'[,\s]+', ctx.get('companyids')) if i]
	companies = [q1('SELECT * FROM companies WHERE companyid=? AND agentid=?', i, u['agentid']) for i in ids]
	if not companies or not all(companies):
		raise Fail('请选择您的客户公司')
	nid = insert('notices', {'agentid': u['agentid'], 'userid': u['userid'], 'noticetitle': ctx.get('noticetitle') or '通知',
		'noticecontent': content, 'dateline': now()})
	for c in companies:
		insert('notice_companies', {'noticeid': nid, 'companyid': c['companyid']})
	return ok(notice_json(q1('SELECT * FROM notices WHERE noticeid=?', nid)), '发送成功')


# ---------------------------------------------------------------- document handover

def goods_page(ctx):
	c = ctx.company()
	sql = "SELECT * FROM handovers WHERE companyid=? AND typename LIKE ? ESCAPE '\\'"
	args = [c['companyid'], like(ctx.get('typename'))]
	if ctx.get('handoverstatus'):
		sql += ' AND handoverstatus=?'
		args.append(ctx.get('handoverstatus'))
	total, rows = ctx.paged(sql + ' ORDER BY modifytime DESC, handoverid DESC', args, stuff_json)
	return ok({'total': total, 'rows': rows}, '获取成功')


def goods_save(ctx, moves):
	u = ctx.need_user()
	h = q1('SELECT * FROM handovers WHERE handoverid=?', ctx.get('handoverid'))
	c = h and q1('SELECT * FROM companies WHERE companyid=?', h['companyid'])
	if not h or not (u['companyid'] == c['companyid'] or u['agentid'] == c['agentid']):
		raise Fail('交接项目不存在')
	if (h['handoverstatus'], ctx.get('handoverstatus')) not in moves:
		raise Fail('状态已变更,请刷新后重试')
	x('UPDATE handovers SET handoverstatus=?, operateuid=?, modifytime=? WHERE handoverid=?',
		ctx.get('handoverstatus'), u['userid'], now(), h['handoverid'])
	return ok(None, '操作成功')


@route('api_company_goods', 'goods_page')
def company_goods_page(ctx):
	return goods_page(ctx)


@route('api_agent_goods', 'goods_page')
def agent_goods_page(ctx):
	ctx.need_agent()
	return goods_page(ctx)


@route('api_company_goods', 'goods_save')
def company_goods_save(ctx):
	if not ctx.need_user()['companyid']:
		raise Fail('只有客户公司用户可以使用此功能', 403)
	return goods_save(ctx, COMPANY_MOVES)


@route('api_agent_goods', 'goods_save')
def agent_goods_save(ctx):
	ctx.need_agent()
	return goods_save(ctx, AGENT_MOVES)


# ---------------------------------------------------------------- groups, topics, replies

@route('api_group', 'group_page')
def group_page(ctx):
	aid = ctx.user['agentid'] if ctx.user else None
	sql = 'SELECT * FROM tgroups WHERE agentid IS NULL OR agentid=? ORDER BY groupid'
	total, rows = ctx.paged(sql, (aid,), lambda g: dict({'groupid': s(g['groupid']), 'groupname': g['groupname'],
		'groupinfo': g['groupinfo'], 'threadnum': s(q1('SELECT COUNT(*) FROM threads WHERE groupid=?', g['groupid'])[0])},
		**stamp(g)))
	return ok({'total': total, 'rows': rows}, '获取成功')


@route('api_group_thread', 'thread_page')
def thread_page(ctx):
	sql, args = "SELECT * FROM threads WHERE subject LIKE ? ESCAPE '\\'", [like(ctx.get('subject'))]
	for name in ('groupid', 'threadtype'):
		if ctx.get(name).isdigit():
			sql += ' AND %s=?' % name
			args.append(int(ctx.get(name)))
	total, rows = ctx.paged(sql + ' ORDER BY displayorder DESC, dateline DESC, threadid DESC', args, topic_json)
	return ok({'total': total, 'rows': rows}, '获取成功')


@route('api_group_thread', 'thread_byid')
def thread_byid(ctx):
	x('UPDATE threads SET viewnum=viewnum+1 WHERE threadid=?', ctx.get('threadid'))
	t = q1('SELECT * FROM threads WHERE threadid=?', ctx.get('threadid'))
	if not t:
		raise Fail('话题不存在')
	return ok(topic_json(t, True, ctx.user), '获取成功')


@route('api_group_thread', 'thread_save')
def thread_save(ctx):
	u = ctx.need_user()
	subject, message = ctx.get('subject'), ctx.get('message')
	if not subject or not message:
		raise Fail('标题和内容不能为空')
	if not q1('SELECT 1 FROM tgroups WHERE groupid=?', ctx.get('groupid')):
		raise Fail('群组不存在')
	tid = insert('threads', {'groupid': int(ctx.get('groupid')), 'userid': u['userid'], 'threadtype': 1, 'subject': subject,
		'message': message, 'dateline': now()})
	names = sorted((k for k in ctx.files if re.fullmatch(r'image\d*', k)), key=lambda k: int(k[5:] or 0))
	for k in names:
		insert('thread_pics', {'threadid': tid, 'picpath': save_upload('topic', 't%d' % tid, ctx.files[k])})
	return ok(None, '发布成功')


@route('api_group_post', 'post_page')
def post_page(ctx):
	sql = 'SELECT * FROM posts WHERE threadid=? ORDER BY dateline, postid'
	total, rows = ctx.paged(sql, (ctx.get('threadid'),), reply_json)
	return ok({'total': total, 'rows': rows}, '获取成功')


@route('api_group_post', 'post_save')
def post_save(ctx):
	u = ctx.need_user()
	if not q1('SELECT 1 FROM threads WHERE threadid=?', ctx.get('threadid')):
		raise Fail('话题不存在')
	if not ctx.get('message'):
		raise Fail('评论内容不能为空')
	insert('posts', {'threadid': int(ctx.get('threadid')), 'userid': u['userid'], 'message': ctx.get('message'), 'dateline': now()})
	return ok(None, '回复成功')


# ---------------------------------------------------------------- favourites

@route('api_member_thread', 'keep_save')
def thread_keep_save(ctx):
	u = ctx.need_user()
	if not q1('SELECT 1 FROM threads WHERE threadid=?', ctx.get('threadid')):
		raise Fail('话题不存在')
	if not q1('SELECT 1 FROM thread_keeps WHERE userid=? AND threadid=?', u['userid'], ctx.get('threadid')):
		insert('thread_keeps', {'userid': u['userid'], 'threadid': int(ctx.get('threadid')), 'dateline': now()})
	return ok(None, '收藏成功')


@route('api_member_thread', 'keep_delete')
def thread_keep_delete(ctx):
	u = ctx.need_user()
	x('DELETE FROM thread_keeps WHERE userid=? AND threadid=?', u['userid'], ctx.get('threadid'))
	return ok(None, '已取消收藏')


@route('api_member_thread', 'keep_page')
def thread_keep_page(ctx):
	# groupid/threadtype are not filters here: the app sends fixed values ("1"/"1", or "q" and the agency group)
	u = ctx.need_user()
	sql = ("SELECT t.* FROM thread_keeps k JOIN threads t ON t.threadid=k.threadid WHERE k.userid=? AND t.subject LIKE ? ESCAPE '\\' "
		'ORDER BY k.dateline DESC, k.keepid DESC')
	total, rows = ctx.paged(sql, (u['userid'], like(ctx.get('subject'))), topic_json)
	return ok({'total': total, 'rows': rows}, '获取成功')


@route('api_member_keep', 'keep_save')
def company_keep_save(ctx):
	u = ctx.need_user()
	c = q1('SELECT * FROM companies WHERE companyid=?', ctx.get('companyid'))
	if not c:
		raise Fail('公司不存在')
	k = q1('SELECT keepid FROM company_keeps WHERE userid=? AND companyid=?', u['userid'], c['companyid'])
	kid = k['keepid'] if k else insert('company_keeps', {'userid': u['userid'], 'companyid': c['companyid'], 'dateline': now()})
	return ok({'keepid': s(kid)}, '收藏成功')


@route('api_member_keep', 'keep_delete')
def company_keep_delete(ctx):
	u = ctx.need_user()
	if not db.execute('DELETE FROM company_keeps WHERE userid=? AND keepid=?', (u['userid'], ctx.get('keepid'))).rowcount:
		raise Fail('收藏不存在')
	return ok(None, '已取消收藏')


@route('api_member_keep', 'keep_page')
def company_keep_page(ctx):
	u = ctx.need_user()
	sql = ("SELECT k.keepid, k.dateline, c.companyid, c.companyname, c.companykeys FROM company_keeps k "
		"JOIN companies c ON c.companyid=k.companyid WHERE k.userid=? AND c.companyname LIKE ? ESCAPE '\\' "
		'ORDER BY k.dateline DESC, k.keepid DESC')
	total, rows = ctx.paged(sql, (u['userid'], like(ctx.get('companyname'))), lambda r: dict({'keepid': s(r['keepid']),
		'userid': s(u['userid']), 'username': u['username'], 'companyid': s(r['companyid']), 'companyname': r['companyname'],
		'companymemo': r['companykeys'] or ''}, **stamp(r, u)))
	return ok({'total': s(total), 'rows': rows}, '获取成功')


# ---------------------------------------------------------------- company sites and business leads

def site_list(ctx, where, args):
	sql = "SELECT * FROM sites WHERE idtype='lps_company' AND " + where + ' ORDER BY busiid'
	total, rows = ctx.paged(sql, args, site_json)
	return ok({'total': total, 'rows': rows}, '获取成功')


@route('api_busi', 'busi_home')
def busi_home(ctx):
	return site_list(ctx, 'ishome=1', ())


@route('api_busi', 'busi_page')
def busi_page(ctx):
	return site_list(ctx, "(businame LIKE ? ESCAPE '\\' OR busitag LIKE ? ESCAPE '\\')", (like(ctx.get('businame')),) * 2)


@route('api_busi', 'busi_info')
def busi_info(ctx):
	idtype, idvalue = ctx.get('idtype'), ctx.get('idvalue')
	if idtype == 'lps_user':
		u = user(idvalue)
		if not u:
			raise Fail('用户不存在')
		idtype, idvalue = ('lps_agent', u['agentid']) if u['agentid'] else ('lps_company', u['companyid'])
	b = q1('SELECT * FROM sites WHERE idtype=? AND idvalue=?', idtype, idvalue)
	if not b:
		raise Fail('该公司还没有网站')
	keep = ctx.user and idtype == 'lps_company' and q1('SELECT keepid FROM company_keeps WHERE userid=? AND companyid=?',
		ctx.user['userid'], b['idvalue'])

	def tree(parent):
		return [{'actionid': s(a['actionid']), 'parentid': s(a['parentid']), 'actionname': a['actionname'],
			'actiontype': s(a['actiontype']), 'children': tree(a['actionid'])}
			for a in q('SELECT * FROM actions WHERE busiid=? AND parentid=? ORDER BY actionid', b['busiid'], parent)]
	return ok({'keepid': s(keep['keepid']) if keep else '0', 'businame': b['businame'], 'busiid': s(b['busiid']),
		'idtype': b['idtype'], 'idvalue': s(b['idvalue']), 'action_tree': tree(0)}, '获取成功')


@route('api_busi_info', 'info_detail')
def busi_info_detail(ctx):
	if ctx.get('infoid'):
		i = q1('SELECT * FROM infos WHERE infoid=?', ctx.get('infoid'))
	elif ctx.get('actionid') in ('', '0'):
		b = q1('SELECT * FROM sites WHERE busiid=?', ctx.get('busiid'))
		if not b:
			raise Fail('网站不存在')
		return ok(dict({'infoid': '0', 'busiid': s(b['busiid']), 'businame': b['businame'], 'actionid': '0',
			'actionname': '首页', 'title': b['businame'], 'brief': b['busitag'], 'content': b['busimemo'],
			'dateline': s(b['dateline']), 'modifytime': s(b['dateline'])}, **pic(b['logo'], b['busiid'])), '获取成功')
	else:
		i = q1('SELECT * FROM infos WHERE busiid=? AND actionid=? ORDER BY dateline DESC', ctx.get('busiid'), ctx.get('actionid'))
	if not i:
		raise Fail('暂无内容')
	return ok(info_json(i), '获取成功')


@route('api_busi_info', 'info_page')
def busi_info_page(ctx):
	sql = 'SELECT * FROM infos WHERE busiid=? AND actionid=? ORDER BY dateline DESC, infoid DESC'
	total, rows = ctx.paged(sql, (ctx.get('busiid'), ctx.get('actionid')), lambda i: info_json(i, False))
	return ok({'total': total, 'rows': rows}, '获取成功')


# ---------------------------------------------------------------- finance knowledge

@route('api_portal_info', 'cat_list')
def cat_list(ctx):
	return ok([{'catid': s(c['catid']), 'catname': c['catname'], 'parentid': '0'}
		for c in q('SELECT * FROM categories ORDER BY catid')], '获取成功')


@route('api_portal_info', 'info_page')
def knowledge_page(ctx):
	sql, args = "SELECT * FROM articles WHERE title LIKE ? ESCAPE '\\'", [like(ctx.get('title'))]
	if ctx.get('catid'):
		sql += ' AND catid=?'
		args.append(ctx.get('catid'))
	total, rows = ctx.paged(sql + ' ORDER BY istop DESC, dateline DESC, infoid DESC', args, lambda r: knowledge_json(r, False))
	return ok({'total': s(total), 'rows': rows}, '获取成功')


@route('api_portal_info', 'info_byid')
def knowledge_byid(ctx):
	r = q1('SELECT * FROM articles WHERE infoid=?', ctx.get('infoid'))
	if not r:
		raise Fail('文章不存在')
	return ok(knowledge_json(r), '获取成功')


# ---------------------------------------------------------------- http

def parse_multipart(body, ctype):
	m = re.search(r'boundary="?([^";]+)"?', ctype)
	params, files = {}, {}
	if not m:
		return params, files
	for part in body.split(b'--' + m.group(1).encode('latin-1')):
		head, sep, data = part.partition(b'\r\n\r\n')
		if not sep:
			continue
		head = head.decode('utf-8', 'replace')
		name = re.search(r'name="([^"]*)"', head)
		if not name:
			continue
		if data.endswith(b'\r\n'):
			data = data[:-2]
		if re.search(r'filename="', head):
			files[name.group(1)] = data
		else:
			params[name.group(1)] = data.decode('utf-8', 'replace')
	return params, files


class Handler(BaseHTTPRequestHandler):
	protocol_version = 'HTTP/1.1'
	timeout = 30

	def send(self, code, body, ctype):
		self.send_response(code)
		self.send_header('Content-Type', ctype)
		self.send_header('Content-Length', str(len(body)))
		self.end_headers()
		self.wfile.write(body)

	def send_json(self, obj):
		self.send(200, json.dumps(obj, ensure_ascii=False).encode('utf-8'), 'application/json; charset=utf-8')

	def read_body(self):
		if 'chunked' in self.headers.get('Transfer-Encoding', '').lower():
			body = b''
			while True:
				size = int(self.rfile.readline().split(b';')[0].strip() or b'0', 16)
				if not size:
					while self.rfile.readline().strip():
						pass
					return body
				body += self.rfile.read(size)
				self.rfile.readline()
		return self.rfile.read(int(self.headers.get('Content-Length') or 0))

	def do_GET(self):
		path = urlsplit(self.path).path
		if path == '/__reset':
			with LOCK:
				reset()
			self.send_json({'success': True, 'message': '已恢复初始数据', 'status_code': 200, 'data': None})
		elif path.startswith('/admin/static/'):
			self.send_static(path[len('/admin/static/'):])
		elif path.endswith('/admin/index.php'):
			self.api({}, {})
		else:
			self.send(404, b'not found', 'text/plain')

	def do_POST(self):
		body = self.read_body()
		ctype = self.headers.get('Content-Type', '')
		if ctype.lower().startswith('multipart/'):
			params, files = parse_multipart(body, ctype)
		else:
			params, files = dict(parse_qsl(body.decode('utf-8', 'replace'), keep_blank_values=True)), {}
		if urlsplit(self.path).path.endswith('/admin/index.php'):
			self.api(params, files)
		else:
			self.send(404, b'not found', 'text/plain')

	def api(self, params, files):
		query = dict(parse_qsl(urlsplit(self.path).query))
		c, m = query.get('c', ''), query.get('m', '')
		answer = {'success': False, 'message': '接口不存在', 'status_code': 404, 'data': None}
		with LOCK:
			try:
				f = ROUTES.get((c, m))
				if f:
					data, message = f(Ctx(dict(query, **params), files))
					answer = {'success': True, 'message': message, 'status_code': 200, 'data': data}
				db.commit()
			except Fail as e:
				db.rollback()
				answer = {'success': False, 'message': e.message, 'status_code': e.code, 'data': None}
			except Exception:
				db.rollback()
				traceback.print_exc()
				answer = {'success': False, 'message': '服务器错误', 'status_code': 500, 'data': None}
		self.send_json(answer)

	def send_static(self, rel):
		rel = os.path.normpath(rel)
		if rel.startswith(('..', '/')) or rel == '.':
			return self.send(404, b'not found', 'text/plain')
		full = os.path.join(UPLOADS if rel.startswith('upload/') else STATIC, rel)
		if not os.path.isfile(full):
			return self.send(404, b'not found', 'text/plain')
		with open(full, 'rb') as f:
			body = f.read()
		ctype = 'application/vnd.android.package-archive' if full.endswith('.apk') else \
			mimetypes.guess_type(full)[0] or 'application/octet-stream'
		self.send(200, body, ctype)

	def log_message(self, fmt, *args):
		sys.stderr.write('%s %s\n' % (time.strftime('%H:%M:%S'), fmt % args))


def main():
	os.chdir(HERE)
	reset()
	servers = [ThreadingHTTPServer(('127.0.0.1', 80), Handler), ThreadingHTTPServer(('127.0.0.1', 443), Handler)]
	tls = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
	tls.load_cert_chain(os.path.join(RUN, 'server.crt'), os.path.join(RUN, 'server.key'))
	servers[1].socket = tls.wrap_socket(servers[1].socket, server_side=True)
	for srv in servers[1:]:
		threading.Thread(target=srv.serve_forever, daemon=True).start()
	sys.stderr.write('stand-in server up on 127.0.0.1:80 and :443\n')
	sys.stderr.flush()
	servers[0].serve_forever()


if __name__ == '__main__':
	main()
