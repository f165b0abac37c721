package com.hg.framework;

/**
 * Key interface that is required by other listener interfaces.
 */
interface FrameworkWrapperPlatformListener
{

}
