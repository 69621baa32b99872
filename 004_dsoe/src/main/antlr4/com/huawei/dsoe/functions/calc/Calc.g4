/*
 * Arithmetic expressions of the "expression" function (FuncExpression). Numbers, [n] placeholders
 * bound to the function's later arguments, unary minus, parentheses, * / + - with the usual
 * precedence. ExpressionCalc walks the tree and computes each labelled alternative; it tells the
 * operators apart by token type, so DIV must stay type 6 and ADD type 7 (the four literals of the
 * parser rules take types 1 to 4, the lexer rules follow in the order below).
 * The listeners are not generated (CalcListener and CalcBaseListener are kept as source), so the
 * rule contexts extend CalcRuleContext, which hands enter and exit to the CalcListener methods.
 */
grammar Calc;

options {
    contextSuperClass = CalcRuleContext;
}

context
    : expr EOF
    ;

expr
    : '-' expr                      # Minus
    | expr op=(MUL | DIV) expr      # MulDiv
    | expr op=(ADD | SUB) expr      # AddSub
    | INT                           # Num
    | FLOAT                         # Float
    | '[' INT ']'                   # Placeholder
    | '(' expr ')'                  # Paren
    ;

MUL : '*' ;
DIV : '/' ;
ADD : '+' ;
SUB : '-' ;

INT : [0-9]+ ;
FLOAT : [0-9]+ '.' [0-9]* | '.' [0-9]+ ;

WS : [ \t\r\n]+ -> skip ;
