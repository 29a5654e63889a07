// Stand-in for the class-rewrite agent's ReplaceCallSite annotation: marks a static method that
// replaces a library call site at build time; nothing rewrites calls here.
package com.alibaba.classrewrite.agent.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.METHOD)
public @interface ReplaceCallSite {
    boolean isStatic() default false;

    String scope() default "";
}
