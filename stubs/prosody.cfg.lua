-- Prosody (Debian 0.12) for the runs and tests: it stands in for the vendor's XMPP server, the
-- chat server on port 5222 of "localhost" with its users <name>@localhost, the command bot
-- mvpcommandbot@localhost and the chat rooms <room>@conference.localhost. No TLS, plain
-- passwords. Its pid file, data and log live in target/prosody of the checkout this file is in:
-- the paths are worked out below from this file's own location, so the checkout may be anywhere.
-- Use (build/run.sh does): prosody --config stubs/prosody.cfg.lua,
--   prosodyctl --config stubs/prosody.cfg.lua register NAME localhost PASSWORD
-- As root everything runs as root (run_as_root), so the data folder may belong to root.

local here = debug.getinfo(1, "S").source:match("^@(.*)$")
if here:sub(1, 1) ~= "/" then here = require("lfs").currentdir() .. "/" .. here end
local dir = here:match("^(.*)/stubs/[^/]*$") .. "/target/prosody"

data_path = dir .. "/data"
pidfile = dir .. "/prosody.pid"
log = { info = dir .. "/prosody.log" }
certificates = dir -- none there: no TLS

run_as_root = true -- the tests run as root; without this prosody refuses to start
daemonize = false
admins = { }

modules_enabled = { "roster", "saslauth", "disco", "ping", "posix" }

authentication = "internal_plain"
storage = "internal"
c2s_require_encryption = false
s2s_require_encryption = false
allow_unencrypted_plain_auth = true
c2s_ports = { 5222 }
s2s_ports = { }
interfaces = { "127.0.0.1", "::1" }

VirtualHost "localhost"

Component "conference.localhost" "muc"
  muc_room_locking = false -- a room is joinable by its creator right away
