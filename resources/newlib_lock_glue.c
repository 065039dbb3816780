/*
 * newlib's retargetable locking (_RETARGETABLE_LOCKING) on top of stm32_lock.h.
 * Every lock nests, so the recursive calls share the plain ones.
 */
#include <stdlib.h>
#include <sys/lock.h>
#include "stm32_lock.h"

struct __lock {
  LockingData_t data;
};

/* The static locks that newlib uses */
struct __lock __lock___sinit_recursive_mutex = { LOCKING_DATA_INIT };
struct __lock __lock___sfp_recursive_mutex = { LOCKING_DATA_INIT };
struct __lock __lock___atexit_recursive_mutex = { LOCKING_DATA_INIT };
struct __lock __lock___at_quick_exit_mutex = { LOCKING_DATA_INIT };
struct __lock __lock___malloc_recursive_mutex = { LOCKING_DATA_INIT };
struct __lock __lock___env_recursive_mutex = { LOCKING_DATA_INIT };
struct __lock __lock___tz_mutex = { LOCKING_DATA_INIT };
struct __lock __lock___dd_hash_mutex = { LOCKING_DATA_INIT };
struct __lock __lock___arc4random_mutex = { LOCKING_DATA_INIT };

void __retarget_lock_init(_LOCK_T *lock)
{
  *lock = malloc(sizeof(struct __lock));
  if (*lock == NULL) {
    STM32_LOCK_BLOCK();
  }
  stm32_lock_init(&(*lock)->data);
}

void __retarget_lock_init_recursive(_LOCK_T *lock)
{
  __retarget_lock_init(lock);
}

void __retarget_lock_close(_LOCK_T lock)
{
  free(lock);
}

void __retarget_lock_close_recursive(_LOCK_T lock)
{
  __retarget_lock_close(lock);
}

void __retarget_lock_acquire(_LOCK_T lock)
{
  stm32_lock_acquire(&lock->data);
}

void __retarget_lock_acquire_recursive(_LOCK_T lock)
{
  __retarget_lock_acquire(lock);
}

/* The locks never wait, so trying always takes the lock: 0 tells that it was taken. */
int __retarget_lock_try_acquire(_LOCK_T lock)
{
  __retarget_lock_acquire(lock);
  return 0;
}

int __retarget_lock_try_acquire_recursive(_LOCK_T lock)
{
  return __retarget_lock_try_acquire(lock);
}

void __retarget_lock_release(_LOCK_T lock)
{
  stm32_lock_release(&lock->data);
}

void __retarget_lock_release_recursive(_LOCK_T lock)
{
  __retarget_lock_release(lock);
}
