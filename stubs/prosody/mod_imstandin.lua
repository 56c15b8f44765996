-- Stand-in for what the app's own IM server did beyond plain XMPP (the real one cannot be had):
-- on the IM host it acks each "rick:message:*" chat message to its sender (same thread, from the
-- addressee), holds messages for users who are offline and fans a message with a groupid out to
-- the group's members; as the component "servicedesk" it answers the history request with the
-- held messages as a JSON array and takes a group's members from the server's admin account
-- "acmeestate" (the backend stand-in, stub.backend.ImApi): <members xmlns="imstandin" groupid="G">id,id</members>.
local st = require "util.stanza";
local json = require "util.json";
local now = require "util.time".now;
local jid_bare, jid_node = require "util.jid".bare, require "util.jid".node;
local user_exists = require "core.usermanager".user_exists;

local held = module:shared("/*/imstandin/held");
local groups = module:shared("/*/imstandin/groups");
local types = { text = 0, image = 1, voice = 2, vcard = 3, wap = 4, h5 = 5 };

local function messagetype(stanza)
	for _, tag in ipairs(stanza.tags) do
		if tag.name == "messagetype" then
			return tag, (tag.attr.xmlns or ""):match("^rick:message:(%w+)$"), tag.attr.namespace;
		end
	end
end

local function hold(stanza, to)
	local tag, kind = messagetype(stanza);
	local list = held[to] or {};
	held[to] = list;
	list[#list + 1] = {
		starttime = math.floor(now() * 1000), fromuser = jid_bare(stanza.attr.from), touser = to,
		subject = stanza:get_child_text("subject") or "", message = stanza:get_child_text("body") or "",
		type = types[kind] or 0, groupid = tag and tag.attr.groupid or "",
	};
end

local function ack(stanza)
	module:send(st.message({ from = jid_bare(stanza.attr.to), to = stanza.attr.from, type = "chat" })
		:tag("thread"):text(stanza:get_child_text("thread") or ""));
end

if module:get_host_type() == "component" then
	module:hook("message/host", function (event)
		local stanza = event.stanza;
		local members = stanza:get_child("members", "imstandin");
		if members and jid_node(stanza.attr.from) == "acmeestate" then
			local list = {};
			for id in members:get_text():gmatch("[^,]+") do
				list[#list + 1] = id;
			end
			groups[members.attr.groupid] = list;
			return true;
		end
		-- the history pull: <messagetype namespace="...:message:history"/>
		local tag, _, ns = messagetype(stanza);
		if not (tag and (ns or tag.attr.xmlns or ""):match("message:history$")) then return; end
		local user = jid_bare(stanza.attr.from);
		local list = held[user] or {};
		held[user] = nil;
		module:send(st.message({ from = module.host, to = stanza.attr.from, type = "chat" })
			:tag("thread"):text(stanza:get_child_text("thread") or ""):up()
			:tag("body"):text(json.encode_array(list)):up()
			:tag("messagetype", { xmlns = "rick:message:history" }));
		return true;
	end);
	return;
end

local function from_client(event)
	local stanza = event.stanza;
	local tag, kind = messagetype(stanza);
	if event.origin.type ~= "c2s" or not kind or stanza.attr.type == "error" then return; end
	local group = tag.attr.groupid;
	if group and group ~= "" then
		for _, member in ipairs(groups[group] or {}) do
			if member ~= jid_node(stanza.attr.from) then
				local copy = st.clone(stanza);
				copy.attr.to = member.."@"..module.host;
				module:send(copy);
			end
		end
		ack(stanza);
		return true;
	end
	if user_exists(jid_node(stanza.attr.to), module.host) then
		ack(stanza);
	end
end
module:hook("message/bare", from_client, 10);
module:hook("message/full", from_client, 10);

module:hook("message/offline/handle", function (event)
	if messagetype(event.stanza) then
		hold(event.stanza, jid_bare(event.stanza.attr.to));
		return true;
	end
end);
