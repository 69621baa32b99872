-- One attempt at the fair reentrant lock (FairRedisSync.lockAcquire).
-- KEYS[1]: lock name, a hash of holder identify -> hold count; KEYS[2]: set of waiting
-- identifies; KEYS[3]: queue of waiting identifies in arrival order.
-- ARGV[1]: lease time in milliseconds; ARGV[2]: identify of the calling thread.
-- A free lock goes to the head of the queue (or to anyone when nobody waits). Returns 1 when
-- the lock is taken or re-entered; otherwise the caller joins the queue once and nil is returned.
if redis.call('exists', KEYS[1]) == 0 then
    local head = redis.call('lindex', KEYS[3], 0)
    if (not head) or head == ARGV[2] then
        if head then
            redis.call('lpop', KEYS[3])
        end
        redis.call('srem', KEYS[2], ARGV[2])
        redis.call('hset', KEYS[1], ARGV[2], 1)
        redis.call('pexpire', KEYS[1], ARGV[1])
        return 1
    end
elseif redis.call('hexists', KEYS[1], ARGV[2]) == 1 then
    redis.call('hincrby', KEYS[1], ARGV[2], 1)
    redis.call('pexpire', KEYS[1], ARGV[1])
    return 1
end
if redis.call('sadd', KEYS[2], ARGV[2]) == 1 then
    redis.call('rpush', KEYS[3], ARGV[2])
end
return nil
