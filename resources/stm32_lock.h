/*
 * Locks for newlib, chosen by STM32_THREAD_SAFE_STRATEGY:
 *   1 the user's own lock, from stm32_lock_user.h
 *   2 masks interrupts; may be used from interrupts
 *   3 masks interrupts; stops with an error when used from an interrupt
 *   4 FreeRTOS critical sections; may be used from interrupts
 *   5 suspends the FreeRTOS scheduler; stops with an error when used from an interrupt
 * Each strategy gives LockingData_t, LOCKING_DATA_INIT and stm32_lock_init/acquire/release.
 */
#ifndef STM32_LOCK_H
#define STM32_LOCK_H

#include <stdint.h>

/* Where a lock is misused or can't be made: stops here. Define it to report the error instead. */
#ifndef STM32_LOCK_BLOCK
#define STM32_LOCK_BLOCK() do { for (;;) { } } while (0)
#endif

#if !defined(STM32_THREAD_SAFE_STRATEGY)
#error "STM32_THREAD_SAFE_STRATEGY must be defined to 1, 2, 3, 4 or 5"

#elif STM32_THREAD_SAFE_STRATEGY == 1
#include "stm32_lock_user.h"

#elif STM32_THREAD_SAFE_STRATEGY == 2 || STM32_THREAD_SAFE_STRATEGY == 3
#include "cmsis_compiler.h"

typedef struct {
  uint32_t primask; /* the mask before the outermost acquire */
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
#if STM32_THREAD_SAFE_STRATEGY == 3
  if (__get_IPSR() != 0) {
    STM32_LOCK_BLOCK();
  }
#endif
  uint32_t primask = __get_PRIMASK();
  __disable_irq();
  if (lock->nesting++ == 0) {
    lock->primask = primask;
  }
}

static inline void stm32_lock_release(LockingData_t *lock)
{
  if (--lock->nesting == 0) {
    __set_PRIMASK(lock->primask);
  }
}

#elif STM32_THREAD_SAFE_STRATEGY == 4
#include "FreeRTOS.h"
#include "task.h"

typedef struct {
  UBaseType_t isr_mask; /* the mask before the outermost acquire inside an interrupt */
  uint32_t isr_nesting;
} LockingData_t;

#define LOCKING_DATA_INIT { 0, 0 }

static inline void stm32_lock_init(LockingData_t *lock)
{
  lock->isr_mask = 0;
  lock->isr_nesting = 0;
}

static inline void stm32_lock_acquire(LockingData_t *lock)
{
  if (xPortIsInsideInterrupt()) {
    UBaseType_t mask = taskENTER_CRITICAL_FROM_ISR();
    if (lock->isr_nesting++ == 0) {
      lock->isr_mask = mask;
    }
  } else {
    taskENTER_CRITICAL();
  }
}

static inline void stm32_lock_release(LockingData_t *lock)
{
  if (xPortIsInsideInterrupt()) {
    if (--lock->isr_nesting == 0) {
      taskEXIT_CRITICAL_FROM_ISR(lock->isr_mask);
    }
  } else {
    taskEXIT_CRITICAL();
  }
}

#elif STM32_THREAD_SAFE_STRATEGY == 5
#include "FreeRTOS.h"
#include "task.h"

typedef struct {
  uint8_t unused; /* the scheduler counts the nesting itself */
} LockingData_t;

#define LOCKING_DATA_INIT { 0 }

static inline void stm32_lock_init(LockingData_t *lock)
{
  (void) lock;
}

static inline void stm32_lock_acquire(LockingData_t *lock)
{
  (void) lock;
  if (xPortIsInsideInterrupt()) {
    STM32_LOCK_BLOCK();
  }
  vTaskSuspendAll();
}

static inline void stm32_lock_release(LockingData_t *lock)
{
  (void) lock;
  (void) xTaskResumeAll();
}

#else
#error "STM32_THREAD_SAFE_STRATEGY must be 1, 2, 3, 4 or 5"
#endif

#endif /* STM32_LOCK_H */
