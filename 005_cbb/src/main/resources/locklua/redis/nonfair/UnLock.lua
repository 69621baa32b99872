-- Releases one hold of the reentrant lock (NonFairRedisSync.unLockAcquire).
-- KEYS[1]: lock name; ARGV[1]: identify of the calling thread; ARGV[2]: channel the waiters
-- listen on.
-- Returns nil when the caller does not hold the lock, 0 when holds remain, 1 when the lock was
-- freed; on freeing, the waiters are told on the channel.
if redis.call('hexists', KEYS[1], ARGV[1]) == 0 then
    return nil
end
if redis.call('hincrby', KEYS[1], ARGV[1], -1) > 0 then
    return 0
end
redis.call('del', KEYS[1])
redis.call('publish', ARGV[2], 'unlock')
return 1
