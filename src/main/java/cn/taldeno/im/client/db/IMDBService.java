/*
 * Keeps an Android instant-messaging client's local SQLite store of messages, contacts, groups and
 * sync times, and turns its rows into the DTOs and conversation summaries the UI reads. Every read
 * goes through dbService.query, where an anonymous DBQuery walks the Cursor and returns a single
 * DTO, a count or a list. Writes go through dbService.execute, and batch inserts run inside an
 * explicit SQLiteDatabase transaction. Contact and group rows are always filtered by referid, so
 * each referid has its own set of users and groups. Most operations that change message rows also
 * send a broadcast, so listeners can reload.
 */
package cn.taldeno.im.client.db;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import cn.taldeno.core.constant.CorePreferences;
import cn.taldeno.core.util.TextUtil;
import cn.taldeno.core.util.db.DataBaseOpenHelper;
import cn.taldeno.core.util.db.DataBaseService;
import cn.taldeno.core.util.db.DataBaseService.DBQuery;
import cn.taldeno.im.client.IMManager;
import cn.taldeno.im.client.dto.GroupinfoDto;
import cn.taldeno.im.client.dto.IMContactHistoryModel;
import cn.taldeno.im.client.dto.MessageDto;
import cn.taldeno.im.client.dto.UserDto;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class IMDBService {
	
	/**
	 * Shared instance made lazily by getDBService; it holds the Context it was first given.
	 */
	private static IMDBService instance;
	
	/**
	 * Creates the instance on the first call only; Context arguments passed on later calls are
	 * ignored.
	 */
	public static IMDBService getDBService(Context context) {
		if(instance == null) {
			instance = new IMDBService(context);
		}
		return instance;
	}
	
	private Context context;
	
	/**
	 * Wraps the "im" database, version 1; every query and most statements in this class go through
	 * it.
	 */
	protected DataBaseService	dbService;
	
	/**
	 * Opening the service also rewrites every message still at status 11 to status 12, through
	 * updateSendMessageStatusFail, so rows left at 11 by an earlier run do not carry over.
	 */
	public IMDBService(Context context) {
		this.context = context;
		this.dbService = new DataBaseService(context, "im", 1, new DataBaseOpenHelper.DataBaseOpenListener() {
			
			@Override
			public void onVersionUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
				;
			}
			
			@Override
			public String[] getCreateSql() {
				// Four tables: message holds chat lines, where a null groupid marks a one-to-one
				// message; userinfo and groupinfo hold contacts per referid; syncrecord holds one
				// sync time per openid.
				return new String[] {
						"CREATE TABLE IF NOT EXISTS message (" + "id integer primary key autoincrement,"
								+ "starttime long," + "fromuser varchar(100), " + "touser varchar(100),"
								+ "message text, " + "status int," + "type int," + "subject TEXT,"			
								+ "groupid TEXT)",
						"CREATE TABLE IF NOT EXISTS userinfo (" + "id integer primary key autoincrement,"
								+ "openid long," + "remarkname varchar(100)," + "username varchar(100), "
								+ "face varchar(100)," + "py text," + "desc varchar(100),"
								+ "position varchar(100)," + "type int," + "referid long)",
						"CREATE TABLE IF NOT EXISTS groupinfo (" + "id integer primary key autoincrement,"
								+ "groupid long," + "groupname varchar(100), " + "face varchar(100),"
								+ "py text," + "groupdesc varchar(100)," + "type int," + "referid long)",
						"CREATE TABLE IF NOT EXISTS syncrecord (" + "id integer primary key autoincrement,"
								+ "synctime long," + "openid long)"	
				};
			}

			@Override
			public String[] getIndexSql() {
				// Indexes back the sender, recipient, time and group filters that the message
				// queries below use.
				return new String[]{
						"CREATE INDEX [IDX_MESSAGE_FROMUSER] ON [message]([fromuser]  ASC)",
						"CREATE INDEX [IDX_MESSAGE_TOUSER] ON [message]([touser]  ASC)",
						"CREATE INDEX [IDX_MESSAGE_STARTTIME] ON [message]([starttime]  DESC)",
						"CREATE INDEX [IDX_MESSAGE_GROUP] ON [message]([groupid]  DESC)"
				};
		
			}
		});
		
		updateSendMessageStatusFail();
	}
	
	
	/**
	 * Sends an Intent whose action comes from IMManager; message inserts, deletes and read marks
	 * call this after they succeed.
	 */
	private void boradcastToOut() {
		Intent intent = new Intent(IMManager.getIMManager().getCallbackBrocastActionOfMessageChange());
		context.sendBroadcast(intent);
	}
	
	/**
	 * Distinct recipients of one-to-one messages sent by fromuser; group messages are excluded by
	 * the groupid null test.
	 */
	@SuppressWarnings("unchecked")
	private List<String> getContactHistoryFrom(String fromuser) {
		return (List<String>) dbService.query("select DISTINCT(touser) from message where  fromuser= ? and groupid is null", new String[]{fromuser}, new DBQuery() {
			public Object onQueryResult(Cursor cursor) {
				List<String> list = new LinkedList<String>();
				while(cursor.moveToNext()){
					list.add(cursor.getString(0));
				}
				return list;
			}
		});
	}
	
	/**
	 * Distinct senders of one-to-one messages received by touser.
	 */
	@SuppressWarnings("unchecked")
	private List<String> getContactHistoryTo(String touser) {
		return (List<String>) dbService.query("select DISTINCT(fromuser) from message where  touser= ? and groupid is null", new String[]{touser}, new DBQuery() {
			public Object onQueryResult(Cursor cursor) {
				List<String> list = new LinkedList<String>();
				while(cursor.moveToNext()){
					list.add(cursor.getString(0));
				}
				return list;
			}
		});
	}
	
	/**
	 * Removes only the row for this group under the given referid; its messages stay in the
	 * message table.
	 */
	public void deleteGroup(GroupinfoDto groupinfo, long referid) {
		dbService.execute("delete from  groupinfo where groupid  =  ? and referid = ?", new Object[]{groupinfo.getGroupid(),referid});
	}
	
	/**
	 * A user row is identified by openid, type and referid together, so rows of other types for
	 * the same openid remain.
	 */
	public void deleteUser(UserDto user, long referid) {
		dbService.execute("delete from  userinfo where openid  =  ? and type = ? and referid = ?", new Object[]{user.getOpenid(),user.getType(), referid});
	}
	
	/**
	 * Builds the conversation list for openid, one-to-one partners first and then groups, with the
	 * last message and unread count of each. The openid is also used as the referid for contact
	 * and group lookups.
	 */
	public List<IMContactHistoryModel> getContactHistory(String openid) {
		List<IMContactHistoryModel> list = new ArrayList<IMContactHistoryModel>(); 
		
		{			
			List<String> toList = getContactHistoryTo(openid);
			List<String> fromList = getContactHistoryFrom(openid);
			
			// Merges both directions without duplicates: toList [a,b] and fromList [b,c] give
			// [a,b,c]. DISTINCT already keeps each list free of repeats.
			List<String> all = new ArrayList<String>();
			all.addAll(toList);
			for(String from : fromList) {
				if(!toList.contains(from)) {
					all.add(from);
				}
			}
			
			// Each id is parsed with Long.parseLong, so a non-numeric fromuser or touser value
			// throws NumberFormatException.
			for(String otherOpenid : all) {
				MessageDto lastMessage = getLastMessageDtoBoth(otherOpenid, openid);
				int n = getUnreadMessageCountByFromUser(otherOpenid, openid);
				UserDto contact = getUserByOpenid(Long.parseLong(otherOpenid), Long.parseLong(openid));
				// Partners with no userinfo row are skipped. The lookup returns the row with the
				// lowest type, so a partner is listed only when that row has type 11.
				if(contact != null && contact.getType() == 11) {
					IMContactHistoryModel model = new IMContactHistoryModel(lastMessage, n, false, contact, null);
					list.add(model);
				}
			}
		}
		
		{			
			// Groups are gathered the same way, from group messages that openid sent or received.
			List<String> toList = getContactHistoryGroupTo(openid);
			List<String> fromList = getContactHistoryGroupFrom(openid);
			
			List<String> all = new ArrayList<String>();
			all.addAll(toList);
			for(String from : fromList) {
				if(!toList.contains(from)) {
					all.add(from);
				}
			}
			
			// The unread count covers every status-0 message in the group, whoever it was
			// addressed to.
			for(String gid : all) {
				MessageDto lastMessage = getLastMessageDtoOfGroup(gid);
				int n = getUnreadMessageCountByGroup(gid);
				// Groups with no groupinfo row under this referid are left out of the list.
				GroupinfoDto contact = getGroupinfoDtoById(Long.parseLong(gid), Long.parseLong(openid));
				if(contact != null) {
					IMContactHistoryModel model = new IMContactHistoryModel(lastMessage, n, true, null, contact);
					list.add(model);
				}
			}
		}
		
		return list;
	}
	
	@SuppressWarnings("unchecked")
	public List<String> getContactHistoryGroupFrom(String openid) {
		return (List<String>) dbService.query("select DISTINCT(groupid) from message where  fromuser= ? and groupid is not null", new String[]{openid}, new DBQuery() {
			public Object onQueryResult(Cursor cursor) {
				List<String> list = new LinkedList<String>();
				while(cursor.moveToNext()){
					list.add(cursor.getString(0));
				}
				return list;
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	public List<String> getContactHistoryGroupTo(String openid) {
		return (List<String>) dbService.query("select DISTINCT(groupid) from message where  touser= ? and groupid is not null", new String[]{openid}, new DBQuery() {
			public Object onQueryResult(Cursor cursor) {
				List<String> list = new LinkedList<String>();
				while(cursor.moveToNext()){
					list.add(cursor.getString(0));
				}
				return list;
			}
		});
	}
	
	/**
	 * Builds the list for system senders: first the openid-1 row, then every type-1 user under
	 * this referid. Only senders that have at least one message are included.
	 */
	public List<IMContactHistoryModel> getContatHistorySys(String openid) {
		List<IMContactHistoryModel> list = new ArrayList<IMContactHistoryModel>(); 
		
		// Overload resolution picks (long, long), so this reads openid 1 for referid openid. The
		// row must exist, as initSysUsers creates it, or the next line throws.
		UserDto reqUser = getUserByOpenid(1, Long.valueOf(openid));
		MessageDto reqMessage = getLastMessageDtoBoth(reqUser.getOpenid()+"", openid+"");
		int reqNum = getUnreadMessageCountByFromUser(reqUser.getOpenid()+"", openid+"");
		if(reqMessage != null)
			list.add(new IMContactHistoryModel(reqMessage, reqNum, false, reqUser, null));
		
		// The type filter 1 matches the openid-3 row that initSysUsers inserts, plus any other
		// type-1 users saved under this referid.
		List<UserDto> users = queryUser(1, Long.valueOf(openid));
		for(UserDto user : users) {
			MessageDto lastMessage = getLastMessageDtoBoth(user.getOpenid()+"", openid+"");
			int n = getUnreadMessageCountByFromUser(user.getOpenid()+"", openid+"");
			if(lastMessage != null) {
				IMContactHistoryModel model = new IMContactHistoryModel(lastMessage, n, false, user, null);
				list.add(model);
			}
		}
		
		return list;
	}
	
	/**
	 * Returns the first matching group row, or null when none exists.
	 */
	public GroupinfoDto getGroupinfoDtoById(long gid, long referid) {
		return (GroupinfoDto) dbService.query("select * from groupinfo where groupid = ?  and referid= ?", new String[]{gid+"", referid+""}, new DBQuery() {
			public Object onQueryResult(Cursor cursor) {
				GroupinfoDto vo = null;
				if(cursor.moveToNext()){
					vo = new GroupinfoDto();
					vo.readFromCursor(cursor);
				}
				return vo;
			}
		});
	}
	
	/**
	 * Newest one-to-one message in either direction between the two users. The four arguments fill
	 * both (from, to) pairs, and the result is null when they have no messages.
	 */
	public MessageDto getLastMessageDtoBoth(String fromuser, String touser) {
		return (MessageDto) dbService.query("select * from message where groupid is null and ((fromuser= ? and  touser =? ) or ( fromuser= ? and  touser =? )) order by  starttime  desc limit 0,1", new String[]{fromuser, touser, touser, fromuser}, new DBQuery() {
			public Object onQueryResult(Cursor cursor) {
				MessageDto vo = null;
				if(cursor.moveToNext()){
					vo = new MessageDto();
					vo.readFromCursor(cursor);
				}
				return vo;
			}
		});
	}
	
	/**
	 * Newest message of a group, or null when the group has none.
	 */
	public MessageDto getLastMessageDtoOfGroup(String groupid) {
		return (MessageDto) dbService.query("select * from message where  groupid  =?  order by  starttime  desc limit 0,1", new String[]{groupid}, new DBQuery() {
			public Object onQueryResult(Cursor cursor) {
				MessageDto vo = null;
				if(cursor.moveToNext()){
					vo = new MessageDto();
					vo.readFromCursor(cursor);
				}
				return vo;
			}
		});
	}
	
	/**
	 * Like getLastMessageDtoBoth but in one direction only, fromuser to touser.
	 */
	public MessageDto getLastMessageDtoSignle(String fromuser, String touser) {
		return (MessageDto) dbService.query("select * from message where groupid is null and fromuser= ? and  touser =?  order by  starttime  desc limit 0,1", new String[]{fromuser, touser}, new DBQuery() {
			public Object onQueryResult(Cursor cursor) {
				MessageDto vo = null;
				if(cursor.moveToNext()){
					vo = new MessageDto();
					vo.readFromCursor(cursor);
				}
				return vo;
			}
		});
	}
	
	/**
	 * Returns 0 when openid has no sync row yet. If several rows exist, it reads whichever the
	 * cursor yields first.
	 */
	public long getLastSynctime(long openid) {
		return (Long) dbService.query("select synctime from syncrecord where openid = " + openid, new String[]{}, new DBQuery() {
			public Object onQueryResult(Cursor cursor) {
				if(cursor.moveToNext()){
					return cursor.getLong(0);
				}else {
					return 0L;
				}
			}
		});
	}
	
	/**
	 * Null when no message has this id.
	 */
	public MessageDto getMessageDtoById(int id) {
		return (MessageDto) dbService.query("select * from message where id = ?", new String[]{id+""}, new DBQuery() {
			public Object onQueryResult(Cursor cursor) {
				MessageDto vo = null;
				if(cursor.moveToNext()){
					vo = new MessageDto();
					vo.readFromCursor(cursor);
				}
				return vo;
			}
		});
	}
	
	/**
	 * Pages a group's history newest first with LIMIT offset,size, bounded by starttime below
	 * lastStartTime when that is positive. For example, times 10,20,30,40 with lastStartTime 35,
	 * index 0 and size 2 select 30,20.
	 */
	public LinkedList<MessageDto> getMessageDtos(String groupid, long lastStartTime, int index, int size) {
		@SuppressWarnings("unchecked")
		LinkedList<MessageDto> list = (LinkedList<MessageDto>) dbService.query("select * from message where  groupid = ?" + (lastStartTime>0?" and starttime<"+lastStartTime:"") + " order by  starttime  desc limit ?,?", new String[]{groupid, String.valueOf(index), String.valueOf(size)}, new DBQuery() {
			public Object onQueryResult(Cursor cursor) {
				LinkedList<MessageDto> list = new LinkedList<MessageDto>();
				while(cursor.moveToNext()){
					MessageDto dto = new MessageDto();
					dto.readFromCursor(cursor);
					list.add(dto);
				}
				return list;
			}
		});
		
		// Reversing turns the page into oldest-first order, so the example page is returned as
		// 20,30.
		Collections.reverse(list);
		return list;
	}
	/**
	 * Same paging for a one-to-one conversation in both directions; the first four arguments fill
	 * the two (from, to) pairs.
	 */
	public LinkedList<MessageDto> getMessageDtos(String fromuser, String touser, long lastStartTime, int index, int size) {
		@SuppressWarnings("unchecked")
		LinkedList<MessageDto> list = (LinkedList<MessageDto>) dbService.query("select * from message where groupid is null and  ((fromuser= ? and  touser =? ) or ( fromuser= ? and  touser =? ))" + (lastStartTime>0?" and starttime<"+lastStartTime:"") + " order by  starttime  desc limit ?,?", new String[]{fromuser, touser, touser, fromuser, String.valueOf(index), String.valueOf(size)}, new DBQuery() {
			public Object onQueryResult(Cursor cursor) {
				LinkedList<MessageDto> list = new LinkedList<MessageDto>();
				while(cursor.moveToNext()){
					MessageDto dto = new MessageDto();
					dto.readFromCursor(cursor);
					list.add(dto);
				}
				return list;
			}
		});
		
		Collections.reverse(list);
		return list;
	}
	
	/**
	 * Returns group messages newer than lastStartTime, already in ascending order, so no reversal
	 * is needed.
	 */
	public LinkedList<MessageDto> getMessageDtosAdds(String groupid, long lastStartTime) {
		@SuppressWarnings("unchecked")
		LinkedList<MessageDto> list = (LinkedList<MessageDto>) dbService.query("select * from message where  groupid = ? and starttime>" + lastStartTime + " order by  starttime  asc ", new String[]{groupid}, new DBQuery() {
			public Object onQueryResult(Cursor cursor) {
				LinkedList<MessageDto> list = new LinkedList<MessageDto>();
				while(cursor.moveToNext()){
					MessageDto dto = new MessageDto();
					dto.readFromCursor(cursor);
					list.add(dto);
				}
				return list;
			}
		});
		return list;
	}
	
	/**
	 * One-to-one version: messages in both directions strictly after lastStartTime, oldest first.
	 */
	public LinkedList<MessageDto> getMessageDtosAdds(String fromuser, String touser, long lastStartTime) {
		@SuppressWarnings("unchecked")
		LinkedList<MessageDto> list = (LinkedList<MessageDto>) dbService.query("select * from message where groupid is null and  ((fromuser= ? and  touser =? ) or ( fromuser= ? and  touser =? )) and starttime>" + lastStartTime + " order by  starttime  asc ", new String[]{fromuser, touser, touser, fromuser}, new DBQuery() {
			public Object onQueryResult(Cursor cursor) {
				LinkedList<MessageDto> list = new LinkedList<MessageDto>();
				while(cursor.moveToNext()){
					MessageDto dto = new MessageDto();
					dto.readFromCursor(cursor);
					list.add(dto);
				}
				return list;
			}
		});
		return list;
	}
	
	/**
	 * Counts status-0 messages addressed to openid, group messages included, because there is no
	 * groupid filter.
	 */
	public int getUnreadMessageCount(String openid){
		return (Integer) dbService.query("select count(*) from message where status =0  and touser = ?", new String[]{openid}, new DBQuery() {
			public Object onQueryResult(Cursor cursor) {
				int n = 0;
				if(cursor.moveToNext()){
					n = cursor.getInt(0);
				}
				return n;
			}
		});
	}
	
	/**
	 * Unread count for one direction only, one-to-one messages from fromOpenid to toOpenid.
	 */
	public int getUnreadMessageCountByFromUser(String fromOpenid, String toOpenid){
		return (Integer) dbService.query("select count(*) from message where groupid is null and fromuser = ? and touser = ? and status =0", new String[]{fromOpenid, toOpenid}, new DBQuery() {
			public Object onQueryResult(Cursor cursor) {
				int n = 0;
				if(cursor.moveToNext()){
					n = cursor.getInt(0);
				}
				return n;
			}
		});
	}
	
	/**
	 * Counts unread rows in the group, whoever sent or received them.
	 */
	public int getUnreadMessageCountByGroup(String groupId){
		return (Integer) dbService.query("select count(*) from message where groupid = ?  and status =0", new String[]{groupId}, new DBQuery() {
			public Object onQueryResult(Cursor cursor) {
				int n = 0;
				if(cursor.moveToNext()){
					n = cursor.getInt(0);
				}
				return n;
			}
		});
	}
	
	/**
	 * Exact lookup by openid, type and referid; null when no such row exists.
	 */
	public UserDto getUserByOpenid(long openid, int type, long referid) {
		return (UserDto) dbService.query("select * from userinfo where openid = ? and type = ? and referid = ?", new String[]{openid+"", type+"" , referid+""}, new DBQuery() {
			public Object onQueryResult(Cursor cursor) {
				UserDto vo = null;
				if(cursor.moveToNext()){
					vo = new UserDto();
					vo.readFromCursor(cursor);
				}
				return vo;
			}
		});
	}
	
	/**
	 * Ignores type and takes the row with the lowest type when the openid has several.
	 */
	public UserDto getUserByOpenid(long openid, long referid) {
		return (UserDto) dbService.query("select * from userinfo where openid = ? and referid = ? order by type limit 1", new String[]{openid+"", referid+""}, new DBQuery() {
			public Object onQueryResult(Cursor cursor) {
				UserDto vo = null;
				if(cursor.moveToNext()){
					vo = new UserDto();
					vo.readFromCursor(cursor);
				}
				return vo;
			}
		});
	}
	
	
	/**
	 * Runs only when referid has no openid-1 row. It then inserts three fixed rows (openids 1 and
	 * 2 with type 2, openid 3 with type 1) in one transaction, so either all three exist or none
	 * do.
	 */
	public void initSysUsers(long referid) {
		try {
			// Resolves to the (long, long) overload, which checks openid 1 under any type.
			UserDto user = getUserByOpenid(1, referid);
			if(user == null) {
				SQLiteDatabase db= dbService.getDbOpenHelper().getWritableDatabase();
				db.beginTransaction();
				try {
				db.execSQL("insert into userinfo(openid,remarkname, username,face,py,desc,position,type,referid)values(1,'待处理事项','rick:sys:newuser','','','','',2," + referid + ")");
				db.execSQL("insert into userinfo(openid,remarkname, username,face,py,desc,position,type,referid)values(2,'申请应答','rick:sys:agreeuser','','','','',2," + referid + ")");
				db.execSQL("insert into userinfo(openid,remarkname, username,face,py,desc,position,type,referid)values(3,'房呀小编','rick:admin:editor','','','','',1," + referid + ")");
				db.setTransactionSuccessful();
				} finally {
					db.endTransaction();
				}
				// Broadcasts only when the rows were inserted. Any exception is logged and
				// swallowed, so callers never see a failure.
				boradcastToOut();
			}
		}catch(Exception e) {
			CorePreferences.ERROR("", e);
		}
	}

	
	/**
	 * All groups stored under referid, in cursor order; the list is empty when there are none.
	 */
	@SuppressWarnings("unchecked")
	public List<GroupinfoDto> queryGroup(long referid) {
		return (List<GroupinfoDto>) dbService.query("select * from groupinfo where referid =" + referid, new String[]{}, new DBQuery() {
			public Object onQueryResult(Cursor cursor) {
				List<GroupinfoDto> list = new LinkedList<GroupinfoDto>();
				while(cursor.moveToNext()){
					GroupinfoDto vo = new GroupinfoDto();
					vo.readFromCursor(cursor);
					list.add(vo);
				}
				return list;
			}
		});
	}

	/**
	 * 通过type来进行筛选
	 * @param type  <=0 得到该referid的所有用户，否则只取指定type的行
	 */
	@SuppressWarnings("unchecked")
	public List<UserDto> queryUser(int type, long referid) {
		// When type is not positive the trailing clause is an empty string, so only referid
		// filters the rows.
		return (List<UserDto>) dbService.query("select * from userinfo where referid = " + referid + " " + (type > 0? "and type=" + type : ""), new String[]{},new DBQuery() {
			public Object onQueryResult(Cursor cursor) {
				List<UserDto> list = new LinkedList<UserDto>();
				while(cursor.moveToNext()){
					UserDto vo = new UserDto();
					vo.readFromCursor(cursor);
					list.add(vo);
				}
				return list;
			}
		});
	}

	/**
	 * Deletes every message of the group, then notifies listeners.
	 */
	public void removeMessageOfGroup(String groupid) {
		dbService.execute("delete from  message where  groupid  =?", new Object[]{groupid});
		boradcastToOut();
	}

	/**
	 * Deletes the one-to-one history in both directions between the two users; group messages are
	 * untouched.
	 */
	public void removeMessageOfUser(String fromuser, String touser) {
		dbService.execute("delete from  message where  groupid is null and ((fromuser= ? and  touser =? ) or ( fromuser= ? and  touser =? ))", new Object[]{fromuser, touser, touser, fromuser});
		boradcastToOut();
	}
	
	/**
	 * Inserts a new row each time; nothing here prevents two rows with the same groupid and
	 * referid.
	 */
	public void saveGroup(GroupinfoDto dto, long referid) {
		dbService.execute("insert into groupinfo(groupid,groupname,face,py,groupdesc,type,referid)values(?,?,?,?,?,?,?)", new Object[]{
				dto.getGroupid(),
				dto.getGroupname(),
				dto.getFace(),
				dto.getPy(),
				dto.getGroupdesc(),
				dto.getType(),
				referid
		});
	}

	/**
	 * Sender, recipient, body and subject pass through TextUtil.getUTF8 before insert. The row id
	 * comes from autoincrement, so it is not read from dto.
	 */
	public void saveMessageDto(MessageDto dto) {
		dbService.execute("insert into message(starttime,fromuser, touser,message, status,type,subject,groupid)values(?,?,?,?,?,?,?,?)", new Object[]{
				dto.getStarttime(),
				TextUtil.getUTF8(dto.getFromuser()),
				TextUtil.getUTF8(dto.getTouser()),
				TextUtil.getUTF8(dto.getMessage()),
				dto.getStatus(),
				dto.getType(),
				TextUtil.getUTF8(dto.getSubject()),
				dto.getGroupid()
		});
		boradcastToOut();
	}
	
	/**
	 * Inserts like saveMessageDto, then looks the row up again to return its id.
	 */
	public int saveMessageDtoWithId(MessageDto dto) {
		dbService.execute("insert into message(starttime,fromuser, touser,message, status,type,subject,groupid)values(?,?,?,?,?,?,?,?)", new Object[]{
				dto.getStarttime(),
				TextUtil.getUTF8(dto.getFromuser()),
				TextUtil.getUTF8(dto.getTouser()),
				TextUtil.getUTF8(dto.getMessage()),
				dto.getStatus(),
				dto.getType(),
				TextUtil.getUTF8(dto.getSubject()),
				dto.getGroupid()
		});
		// Finds the row by sender, recipient and starttime using the unconverted dto values. It
		// returns -1 when nothing matches, and the first row the cursor yields when several share
		// those three values.
		int id = (Integer) dbService.query("select id from message where  fromuser= ? and  touser =? and starttime = ?", new String[]{dto.getFromuser(), dto.getTouser(), dto.getStarttime() + ""}, new DBQuery() {
			public Object onQueryResult(Cursor cursor) {
				if(cursor.moveToNext()){
					return cursor.getInt(0);
				}else {
					return -1;
				}
			}
		});
		boradcastToOut();
		return id;
	}

	/**
	 * Inserts the whole list in one transaction. An SQLException rolls every row back and is
	 * printed, and the broadcast is skipped.
	 */
	public void saveMessageDtos(LinkedList<MessageDto> messages) {
		try {
			SQLiteDatabase db= dbService.getDbOpenHelper().getWritableDatabase();
			db.beginTransaction();
			try {
			
			// Each insert goes through the same UTF-8 conversion as saveMessageDto.
			for(MessageDto dto : messages) {
				db.execSQL("insert into message(starttime,fromuser, touser,message, status,type, subject,groupid)values(?,?,?,?,?,?,?,?)", new Object[]{
						dto.getStarttime(),
						TextUtil.getUTF8(dto.getFromuser()),
						TextUtil.getUTF8(dto.getTouser()),
						TextUtil.getUTF8(dto.getMessage()),
						dto.getStatus(),
						dto.getType(),
						TextUtil.getUTF8(dto.getSubject()),
						dto.getGroupid()
				});
			}
			
			// Without this mark, endTransaction in the finally block would roll the batch back.
			db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
			boradcastToOut();
		}catch(SQLException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Inserts a new userinfo row for referid even if the openid and type already exist there.
	 */
	public void saveUser(UserDto dto, long referid) {
		dbService.execute("insert into userinfo(openid,remarkname, username,face,py,desc,position,type,referid)values(?,?,?,?,?,?,?,?,?)", new Object[]{
				dto.getOpenid(),
				dto.getRemarkname(),
				dto.getUsername(),
				dto.getFace(),
				dto.getPy(),
				dto.getDesc(),
				dto.getPosition(),
				dto.getType(),
				referid
		});
	}
	
	/**
	 * Marks every unread message of the group as read (status 0 to 1), then broadcasts.
	 */
	public void setMessageReaded(String gid) {
		dbService.execute("update message set status = 1 where groupid =? and status =0", new String[]{gid});
		boradcastToOut();
	}
	
	/**
	 * Marks as read only messages sent by fromuser to touser; the reverse direction keeps its
	 * status.
	 */
	public void setMessageReaded(String fromuser, String touser) {
		dbService.execute("update message set status = 1 where groupid is null and  fromuser= ? and  touser =? and status =0", new String[]{fromuser, touser});
		boradcastToOut();
	}
	
	/**
	 * Marks unread messages from sender 2 as read in every conversation. Unlike the other read
	 * marks, this sends no broadcast.
	 */
	public void setMessageReadedOfSyncUser() {
		dbService.execute("update message set status = 1 where fromuser = 2 and status = 0", new Object[]{});
	}

	
	/**
	 * The row is chosen by groupid and referid. Groupname, face, py, groupdesc and type are all
	 * overwritten, including with null values from the dto.
	 */
	public void updateGroup(GroupinfoDto groupinfo, long referid) {
		String sql = "update groupinfo set groupname =?,face=?,py=?,groupdesc=?,type=? where groupid =" + groupinfo.getGroupid() + " and referid=" + referid;
		dbService.execute(sql, new Object[]{
				groupinfo.getGroupname(),
				groupinfo.getFace(),
				groupinfo.getPy(),
				groupinfo.getGroupdesc(),
				groupinfo.getType()
		});
	}
	
	/**
	 * The caller chooses between update and insert: false inserts a new row, and getLastSynctime
	 * returning 0 shows that none exists yet.
	 */
	public void updateLastSynctime(long synctime, boolean isUpdate, long openid) {
		if(isUpdate) {
			String sql= "update syncrecord set synctime = " + synctime + " where openid = " + openid;
			dbService.execute(sql, new Object[]{});
		}else {
			dbService.execute("insert into syncrecord(synctime,openid) values(?,?)", new Object[]{synctime, openid});
			
		}
	}
	
	/**
	 * Changes every message whose starttime equals time exactly, across all conversations.
	 */
	public void updateMessageStatusByTime(long time, int status) {
		String sql = "update message set status = " + status + " where starttime =" + time;
		dbService.execute(sql, new Object[]{});
	} 
	
	/**
	 * Targets a single row by the dto's id, for example one returned by saveMessageDtoWithId.
	 */
	public void updateSendMessageStatus(MessageDto dto, int status) {
		String sql = "update message set status = " + status + " where id =" + dto.getId();
		dbService.execute(sql, new Object[]{});
	}
	
	/**
	 * Every message left at status 11 becomes 12; the constructor runs this on each start.
	 */
	public void updateSendMessageStatusFail() {
		String sql = "update message set status = 12 where status =11";
		dbService.execute(sql, new Object[]{});
	}

	
	/**
	 * The row is matched on openid, type and referid, and type itself is never changed here.
	 */
	public void updateUser(UserDto user, long referid) {
		String sql = "update userinfo set remarkname =?,username=?,face=?,py=?,desc=?,position=? where openid = " + user.getOpenid() + " and type= " + user.getType() + " and referid=" + referid;
		dbService.execute(sql, new Object[]{
				user.getRemarkname(),
				user.getUsername(),
				user.getFace(),
				user.getPy(),
				user.getDesc(),
				user.getPosition()
		});
	}
	
	
}
