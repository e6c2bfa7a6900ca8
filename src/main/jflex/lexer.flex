package cuplex;

import java_cup.runtime.Symbol;

%%

%class Lexer
%public
%unicode
%cupsym sym
%cup
%line
%column

%{
	private Symbol symbol(int type, Object value) {
		return new Symbol(type, yyline, yycolumn, value);
	}
%}

Ident = [A-Za-z0-9_][A-Za-z0-9_\-]*

%%

"%" [^\r\n]*     { }
[ \t\r\n\f]+     { }
":-"             { return symbol(sym.IMPLIES, null); }
"."              { return symbol(sym.DOT, null); }
","              { return symbol(sym.COMMA, null); }
"("              { return symbol(sym.LPAREN, null); }
")"              { return symbol(sym.RPAREN, null); }
"not"            { return symbol(sym.NOT, null); }
"?" {Ident}      { return symbol(sym.VAR, yytext()); }
{Ident}          { return symbol(sym.IDENT, yytext()); }
[^]              { throw new Error("Illegal character <" + yytext() + "> at line " + (yyline + 1)); }
