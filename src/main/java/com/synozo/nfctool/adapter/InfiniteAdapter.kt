package com.synozo.nfctool.adapter

/**
 * Named only as the type of AfterLoginActivity's adapter field, which stays null.
 */
class InfiniteAdapter
