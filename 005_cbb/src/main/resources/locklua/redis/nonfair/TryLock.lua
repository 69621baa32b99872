-- One attempt at the reentrant lock, without waiting (RedisSync.tryLockAcquire).
-- KEYS[1]: lock name, a hash of holder identify -> hold count.
-- ARGV[1]: lease time in milliseconds; ARGV[2]: identify of the calling thread.
-- Returns nil when the lock is taken or re-entered, else the lock's remaining lease in ms.
if redis.call('exists', KEYS[1]) == 0 then
    redis.call('hset', KEYS[1], ARGV[2], 1)
    redis.call('pexpire', KEYS[1], ARGV[1])
    return nil
end
if redis.call('hexists', KEYS[1], ARGV[2]) == 1 then
    redis.call('hincrby', KEYS[1], ARGV[2], 1)
    redis.call('pexpire', KEYS[1], ARGV[1])
    return nil
end
return redis.call('pttl', KEYS[1])
