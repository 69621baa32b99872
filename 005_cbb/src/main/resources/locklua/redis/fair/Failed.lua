-- Takes a thread that gave up waiting out of the fair lock's line (FairRedisSync.acquireFailed).
-- KEYS[1]: set of waiting identifies; KEYS[2]: queue of waiting identifies.
-- ARGV[1]: identify of the thread that gave up.
redis.call('srem', KEYS[1], ARGV[1])
redis.call('lrem', KEYS[2], 0, ARGV[1])
return 1
