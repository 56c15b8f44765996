-- Stand-in for the app's own XMPP servers (the real ones cannot be had): Debian's prosody with
-- this config serves IM on 6222 and push on 5222. Plain login, in-band registration, no TLS.
-- What the app's IM server did beyond XMPP (acks, history, groups) is mod_imstandin.lua beside it.
run_as_root = true
data_path = "/tmp/prosody-assistant"
pidfile = "/tmp/prosody-assistant/prosody.pid"
-- mod_imstandin.lua sits beside this file; prosody later moves into data_path, so the path is made whole
local here = debug.getinfo(1, "S").source:match("^@(.-)[^/]*$")
plugin_paths = { here:sub(1, 1) == "/" and here or require "lfs".currentdir().."/"..here }
log = { info = "/tmp/prosody-assistant/prosody.log" }
certificates = "/tmp/prosody-assistant"

c2s_ports = { 6222, 5222 }
c2s_interfaces = { "127.0.0.1" }
s2s_ports = {}
component_ports = {}
modules_enabled = { "roster", "saslauth", "disco", "register", "ping", "imstandin" }
modules_disabled = { "offline", "s2s" }
authentication = "internal_plain"
storage = "memory"
c2s_require_encryption = false
allow_unencrypted_plain_auth = true
allow_registration = true

VirtualHost "127.0.0.1"

Component "servicedesk" "imstandin"
