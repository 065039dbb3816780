/*
 * The user's own lock, for STM32_THREAD_SAFE_STRATEGY=1: edit it to use your own locking.
 * As it stands it masks interrupts (PRIMASK) and restores the mask on the outermost release.
 */
#ifndef STM32_LOCK_USER_H
#define STM32_LOCK_USER_H

#include <stdint.h>

typedef struct {
  uint32_t primask;
  uint32_t nesting;
} LockingData_t;

#define LOCKING_DATA_INIT { 0, 0 }

static inline void stm32_lock_init(LockingData_t *lock)
{
  lock->primask = 0;
  lock->nesting = 0;
}

static inline void stm32_lock_acquire(LockingData_t *lock)
{
  uint32_t primask;
  __asm volatile ("mrs %0, primask\n\tcpsid i" : "=r" (primask) : : "memory");
  if (lock->nesting++ == 0) {
    lock->primask = primask;
  }
}

static inline void stm32_lock_release(LockingData_t *lock)
{
  if (--lock->nesting == 0) {
    __asm volatile ("msr primask, %0" : : "r" (lock->primask) : "memory");
  }
}

#endif /* STM32_LOCK_USER_H */
