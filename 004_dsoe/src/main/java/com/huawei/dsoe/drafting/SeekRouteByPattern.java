/*
 * Resolves a route-node reference (SELF, NEXT, PREV, NEXT2, PREV2, START or a concrete pattern
 * name) into a PatternRouteSeekResult by walking the refNexts and refPrevs links of
 * PatternRouteNodeDrafting nodes. seekRouteNode dispatches on the keyword, and the private walkers
 * step through the graph. getExactOneNext and getExactOnePrev end a walk wherever the chain
 * branches or merges. A node's start value acts as a boundary: backward steps never cross to a
 * node with another start, and the forward pattern search stops once it leaves the current start.
 * Nothing is cached, so every call walks the graph again.
 */
package com.huawei.dsoe.drafting;

import org.apache.commons.lang.StringUtils;

final class SeekRouteByPattern {
    // 永不实例化
    private SeekRouteByPattern() {}
    /**
     * 按样式查找路由节点
     * @param curr 当前节点
     * @param pattern 路由节点样式，可为SELF、NEXT、PREV、NEXT2、PREV2、START或具体的路由样式
     * @return 查找结果，找不到返回null
     */
    static PatternRouteSeekResult seekRouteNode(PatternRouteNodeDrafting curr, String pattern) {
        // A null node or pattern yields null without walking the graph.
        if(curr == null || pattern == null) {
            return null;
        }
        PatternRouteSeekResult ret;
        switch(pattern) {
            case "SELF" :
                return new PatternRouteSeekResult(curr);
            case "NEXT" :
                return seekRouteNext(curr);
            case "PREV" :
                return seekRoutePrev(curr);
            case "NEXT2" :
                return seekRouteNext2(curr);
            case "PREV2" :
                return seekRoutePrev2(curr);
            case "START" :
                return seekRouteStart(curr);
            default:
                // Any other string is treated as a concrete pattern name. The forward chain is
                // searched first, so a match after curr wins over one before it. If neither
                // direction finds a match, the result is null.
                ret = seekRealPatternForward(curr, pattern);
                if(ret == null) {
                    // 向后找不到再向前找一遍
                    ret = seekRealPatternBackward(curr, pattern);
                }
                return ret;
        }
    }

    private static PatternRouteSeekResult seekRouteNext(PatternRouteNodeDrafting curr) {
        if(curr == null) {
            return null;
        }
        // Only the first successor is taken even when there are several; a node with no successor
        // gives null.
        if(curr.getRefNexts().size() > 0) {
            PatternRouteNodeDrafting next = curr.getRefNexts().get(0);
            return new PatternRouteSeekResult(next);
        }
        return null;
    }

    private static PatternRouteSeekResult seekRouteNext2(PatternRouteNodeDrafting curr) {
        if(curr == null) {
            return null;
        }
        // NEXT2 follows the first successor twice, and gives null if either step has no successor.
        if(curr.getRefNexts().size() > 0) {
            PatternRouteNodeDrafting next = curr.getRefNexts().get(0);
            if(next.getRefNexts().size() > 0) {
                PatternRouteNodeDrafting next2 = next.getRefNexts().get(0);
                return new PatternRouteSeekResult(next2);
            }
        }
        return null;
    }

    private static PatternRouteSeekResult seekRoutePrev(PatternRouteNodeDrafting curr) {
        if(curr == null || curr.getRefPrevs().isEmpty()) {
            return null;
        }
        // A single predecessor that shares curr's start gives a one-node result. Otherwise, for
        // example with two predecessors or one whose start differs, all predecessors go into a
        // multi-node result.
        if((curr.getRefPrevs().size() == 1)) {
            PatternRouteNodeDrafting prev = curr.getRefPrevs().get(0);
            if (StringUtils.equals(prev.getStart(), curr.getStart())) {
                return new PatternRouteSeekResult(prev);
            }
        }
        PatternRouteSeekResult seekResult = new PatternRouteSeekResult();
        seekResult.addAll(curr.getRefPrevs());
        return seekResult;
    }

    private static PatternRouteSeekResult seekRoutePrev2(PatternRouteNodeDrafting curr) {
        if(curr == null) {
            return null;
        }
        PatternRouteSeekResult seekResult = new PatternRouteSeekResult();
        // 把当前所有路由的前一级都放入结果集中
        for(PatternRouteNodeDrafting prev : curr.getRefPrevs()) {
            seekResult.addAll(prev.getRefPrevs());
        }
        // Grandparents are collected through every predecessor, so two predecessors that each have
        // one predecessor give two entries. If there are none, the result is null.
        if(seekResult.isEmpty()) {
            return null;
        }
        // The result is marked singleton only when exactly one grandparent was found and it shares
        // curr's start.
        if(seekResult.size() == 1) {
            PatternRouteNodeDrafting prev = seekResult.get(0);
            if(StringUtils.equals(prev.getStart(), curr.getStart())) {
                seekResult.setSingleton(true);
            }
        }
        return seekResult;
    }

    private static PatternRouteSeekResult seekRouteStart(PatternRouteNodeDrafting curr) {
        // Walks back through getExactOnePrev until a node has zero or several predecessors, or its
        // only predecessor has another start. That node is returned, and it may be curr itself.
        PatternRouteNodeDrafting result = curr;
        PatternRouteNodeDrafting temp;
        while((temp = getExactOnePrev(result)) != null) {
            result = temp;
        }
        return new PatternRouteSeekResult(result);
    }

    /**
     * 沿唯一的后继节点查找指定样式的路由，遇到start不同的节点或后继不唯一时停止
     * @param curr 当前节点
     * @param pattern 需要查找的路由样式
     * @return 查找到指定样式的路由
     */
    private static PatternRouteSeekResult seekRealPatternForward(PatternRouteNodeDrafting curr, String pattern) {
        PatternRouteNodeDrafting temp = curr;
        while ((temp = getExactOneNext(temp)) != null) {
            // The pattern is tested before the start check, so the first node with a different
            // start is still returned if it matches; otherwise the walk stops there.
            if(pattern.equals(temp.getPattern())) {
                return new PatternRouteSeekResult(temp);
            }
            if(!StringUtils.equals(curr.getStart(), temp.getStart())) {
                break;
            }
        }
        return null;
    }

    private static PatternRouteSeekResult seekRealPatternBackward(PatternRouteNodeDrafting curr, String pattern) {
        PatternRouteNodeDrafting temp = curr;
        // Backward steps already stop at a start change inside getExactOnePrev, so this loop needs
        // no separate start check.
        while ((temp = getExactOnePrev(temp)) != null) {
            if(pattern.equals(temp.getPattern())) {
                return new PatternRouteSeekResult(temp);
            }
        }
        return null;
    }

    private static PatternRouteNodeDrafting getExactOneNext(PatternRouteNodeDrafting curr) {
        // Zero successors and several successors both end a forward walk.
        if(curr.getRefNexts().size() != 1) {
            return null;
        }
        return curr.getRefNexts().get(0);
    }

    private static PatternRouteNodeDrafting getExactOnePrev(PatternRouteNodeDrafting curr) {
        if(curr.getRefPrevs().size() != 1) {
            return null;
        }
        PatternRouteNodeDrafting temp = curr.getRefPrevs().get(0);
        // A sole predecessor with a different start counts as no predecessor; StringUtils.equals
        // treats two null starts as equal.
        if (!StringUtils.equals(temp.getStart(), curr.getStart())) {
            return null;
        }
        return temp;
    }
}
