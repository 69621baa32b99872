-- Renews the lease of a lock the caller holds (RedisSync.refreshLeaseTime), fair or not.
-- KEYS[1]: lock name; ARGV[1]: lease time in milliseconds; ARGV[2]: identify of the holder.
-- Returns 1 when renewed, 0 when the caller no longer holds the lock.
if redis.call('hexists', KEYS[1], ARGV[2]) == 1 then
    redis.call('pexpire', KEYS[1], ARGV[1])
    return 1
end
return 0
