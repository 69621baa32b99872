/*
 * An integer interval in the usual notation: a square bracket closes the bound, a round one opens
 * it, so "[1,10]" is closeClose, "[1,10)" closeOpen, "(1,10)" openOpen and "(1,10]" openClose.
 * Both bounds are (optionally negative) integers; blanks around the parts are ignored.
 * The listeners are not generated (RangeListener and RangeBaseListener are kept as source), so the
 * rule contexts extend RangeRuleContext, which hands enter and exit to the RangeListener methods.
 */
grammar Range;

options {
    contextSuperClass = RangeRuleContext;
}

context
    : (closeClose | closeOpen | openOpen | openClose) EOF
    ;

closeClose
    : '[' intValue ',' intValue ']'
    ;

closeOpen
    : '[' intValue ',' intValue ')'
    ;

openOpen
    : '(' intValue ',' intValue ')'
    ;

openClose
    : '(' intValue ',' intValue ']'
    ;

intValue
    : INT
    ;

INT : '-'? [0-9]+ ;

WS : [ \t\r\n]+ -> skip ;
