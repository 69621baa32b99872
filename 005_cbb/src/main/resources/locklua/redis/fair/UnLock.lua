-- Releases one hold of the fair reentrant lock (FairRedisSync.unLockAcquire).
-- KEYS[1]: lock name; KEYS[2]: set of waiting identifies; KEYS[3]: queue of waiting identifies.
-- ARGV[1]: identify of the calling thread; ARGV[2]: suffix of the waiters' channels. Each fair
-- waiter listens on lock name + its identify + suffix, so only the head of the queue is told.
-- Returns nil when the caller does not hold the lock, 0 when holds remain, 1 when it was freed.
if redis.call('hexists', KEYS[1], ARGV[1]) == 0 then
    return nil
end
if redis.call('hincrby', KEYS[1], ARGV[1], -1) > 0 then
    return 0
end
redis.call('del', KEYS[1])
local head = redis.call('lindex', KEYS[3], 0)
if head then
    redis.call('publish', KEYS[1] .. head .. ARGV[2], 'unlock')
end
return 1
